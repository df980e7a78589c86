package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's offset: where a page of purchase updates starts.
 */
public class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	final int m_position;

	Offset(int _position)
	{
		m_position = _position;
	}
}
