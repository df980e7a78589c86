// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError
{
	private final String m_message;

	public FacebookRequestError(String message)
	{
		m_message = message;
	}

	public String getErrorMessage()
	{
		return m_message;
	}

	@Override
	public String toString()
	{
		return "FacebookRequestError: " + m_message;
	}
}
