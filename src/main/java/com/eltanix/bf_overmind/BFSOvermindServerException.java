/*
 * Checked exception carrying only its message, with a fixed serialVersionUID because Exception is
 * Serializable.
 */
package com.eltanix.bf_overmind;

public class BFSOvermindServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BFSOvermindServerException(String _message)
	{
		super(_message);
	}
}
