package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad size (an ad service, not rebuilt): a width and height in dp. */
public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int m_width;
	private final int m_height;

	/**
	 * Keeps any width and height without checks; the real class rejects invalid negative sizes.
	 */
	public AdSize(int _width, int _height)
	{
		m_width = _width;
		m_height = _height;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}
}
