/*
 * Plain holder for one friend's id, name and score. The constructor accepts null strings
 * unchecked, and the protected fields can be changed by subclasses.
 */
package com.eltanix.bf_facebook;

public class Score 
{
	protected String m_friendId;
	protected String m_name;
	protected int m_score;
	
	public Score( String p_friendId, String p_name, int p_score )
	{
		m_friendId = p_friendId;
		m_name = p_name;
		m_score = p_score;
	}
	
	public String getFriendId()
	{
		return m_friendId;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public int getScore()
	{
		return m_score;
	}
}
