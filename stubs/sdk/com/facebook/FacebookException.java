// Stand-in for the Facebook SDK's FacebookException: an error from the SDK stand-in.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
