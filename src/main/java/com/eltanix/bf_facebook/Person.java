/*
 * Holds a Facebook user's id and first and last names. It builds picture URLs for that id, either
 * by a named size or by explicit width and height.
 */
package com.eltanix.bf_facebook;

import com.facebook.model.GraphUser;

public class Person 
{
	public enum BFSPhotoSize  
	{  
	   SmallPhoto,      
	   SquarePhoto,
	   NormalPhoto,
	   LargePhoto
	}
	
	protected String m_friendId;
	protected String m_firstName;
	protected String m_lastName;
	
	public Person( GraphUser p_user )
	{
		m_friendId = p_user.getId();
		// When there is no first name, the full name is split on single spaces. "Ann Lee Smith"
		// gives first "Ann" and last "Lee", and the rest is dropped; a name without spaces gives
		// an empty last name.
		if (p_user.getFirstName() == null)
		{
			String[] l_parts = p_user.getName().split(" ");
			if (l_parts.length > 0)
			{
				m_firstName = l_parts[0];
			}
			else
			{
				m_firstName = "";
			}
			if (l_parts.length > 1)
			{
				m_lastName = l_parts[1];
			}
			else
			{
				m_lastName = "";
			}
		}
		else
		{
			m_firstName = p_user.getFirstName();
			m_lastName = p_user.getLastName();
		}
	}
	
	public Person( String p_friendId, String p_firstName, String p_lastName )
	{
		m_friendId = p_friendId;
		m_firstName = p_firstName;
		m_lastName = p_lastName;		
	}
	
	public String getFirstName()
	{
		return m_firstName;
	}
	
	public String getFriendId()
	{
		return m_friendId;
	}
	
	public String getLastName()
	{
		return m_lastName;
	}

	public String getName()
	{
		// A null part prints as "null", so first "Ann" with a null last name gives "Ann null".
		return ( m_firstName + " " + m_lastName );
	}
	
	public String getPhotoURL( BFSPhotoSize p_size )
	{
		// normal is the starting value and also the result for NormalPhoto. A null size throws
		// NullPointerException at the switch.
		String l_sizeString = "normal";
		switch( p_size )
		{
			case SmallPhoto:
				l_sizeString = "small";
				break;
			case SquarePhoto:
				l_sizeString = "square";
				break;
			case NormalPhoto:
				l_sizeString = "normal";
				break;
			case LargePhoto:
				l_sizeString = "large";
				break;
		}
		return "https://graph.facebook.com/" + getFriendId() + "/picture?type=" + l_sizeString;
	}
	
	public String getPhotoURL( int p_width, int p_height )
	{
		// For example, id 42 with 100 by 50 ends in "/42/picture?width=100&height=50".
		return "https://graph.facebook.com/" + getFriendId() + "/picture?width=" + p_width + "&height=" + p_height;
	}
	

}
