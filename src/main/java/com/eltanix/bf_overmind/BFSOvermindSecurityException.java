/*
 * Checked exception holding just a message; it has a stable serial id because exceptions are
 * serializable.
 */
package com.eltanix.bf_overmind;

public class BFSOvermindSecurityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BFSOvermindSecurityException(String _message)
	{
		super(_message);
	}
}
