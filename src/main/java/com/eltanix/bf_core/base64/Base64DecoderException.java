/*
 * Checked exception that Base64.decode throws, carrying only the message.
 */
package com.eltanix.bf_core.base64;

public class Base64DecoderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String _message)
	{
		super(_message);
	}
}
