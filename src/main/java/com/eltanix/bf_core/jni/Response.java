/*
 * Pairs an integer result code with a message and treats zero as success. Both constructors call
 * the overridable getResponseDescription, so a subclass override runs before that subclass's own
 * constructor body.
 */
package com.eltanix.bf_core.jni;

public class Response
{
	private int m_response;
	private String m_message;
	
	public Response( int response )
	{
		m_response = response;
		m_message = getResponseDescription();		
	}
	
	public Response( int response, String message )
	{
		m_response = response;
		if( message == null || message.trim().length() == 0 )
		{
			m_message = getResponseDescription();
		}
		else
		{
			// For example, message "failed" with description "X" gives "failed (response: X)".
			m_message = message + " (response: " + getResponseDescription() + ")";
		}
	}	
	
	public final String getMessage()
	{
		return m_message;
	}
		
	public final int getResponse()
	{
		return m_response;
	}
	
	protected String getResponseDescription()
	{
		return "";
	}
	
	public final boolean isSuccess()
	{
		return (m_response == 0);
	}
	
	final public String toString()
	{
		return "Response: " + getMessage();
	}
	

}
