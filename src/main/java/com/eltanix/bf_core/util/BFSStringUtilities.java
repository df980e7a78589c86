/*
 * Converts between strings and little-endian UTF-32 bytes. When UTF-32LE is unsupported, it tries
 * the charset name "UTF32" instead.
 */
package com.eltanix.bf_core.util;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.UnsupportedEncodingException;

public class BFSStringUtilities
{

	// Falls back to the "UTF32" charset when "UTF-32LE" is not available
	public static final byte[] getUTF32LEBytes( String p_string )
	{
		// Null and empty strings both give null, not an empty array.
		if (p_string == null || p_string.length() == 0) {
			return null;
		}

		byte l_msgBytes[] = null;
		try {
			l_msgBytes = p_string.getBytes("UTF-32LE");
		} catch (UnsupportedEncodingException e) {
			// Try UTF32
			try {
				l_msgBytes = p_string.getBytes("UTF32");
			} catch (UnsupportedEncodingException e1) {
				// If both charsets fail, only a warning is logged and null is returned.
				BFSDebug.w( "BFSStringUtilities.getUTF32LEBytes(): Unable to get UTF32le bytes." );
			}
		}
		return l_msgBytes;
	}
	
	public static final String stringFromUTF32LEBytes( byte[] p_bytes )
	{
		// Null or zero-length input gives null, not an empty string.
		if( p_bytes == null || p_bytes.length == 0 )
		{
			return null;
		}
		String l_string = null;
		
		try 
		{
			l_string = new String(p_bytes, "UTF-32LE");
	    } catch (UnsupportedEncodingException e) 
	    {
			try 
			{
				l_string = new String( p_bytes, "UTF32" );
			} catch (UnsupportedEncodingException e1) 
			{
				// When neither charset works, the warning is logged and null is returned.
				BFSDebug.w( "BFSStringUtilities.stringFromUTF32LEBytes(): Unable to get UTF32le bytes." );
			}
		}
		return l_string;
	}
}
