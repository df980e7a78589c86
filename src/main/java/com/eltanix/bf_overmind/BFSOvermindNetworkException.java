/*
 * Checked exception with a message only; the fixed serialVersionUID is there because Exception is
 * Serializable.
 */
package com.eltanix.bf_overmind;

public class BFSOvermindNetworkException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BFSOvermindNetworkException(String _message)
	{
		super(_message);
	}
}
