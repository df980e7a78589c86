/*
 * Checks the UTF-32LE string round trip and the installed-package check, running under
 * Robolectric.
 */
package com.eltanix.bf_core.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
	@Test
	public void utf32StringsRoundTrip()
	{
		// The last two chars form one surrogate pair, so the text is four code points and encodes
		// to 16 bytes, four little-endian bytes per code point.
		String l_text = "G\u00e9 \ud83d\ude00";
		byte[] l_bytes = BFSStringUtilities.getUTF32LEBytes(l_text);
		assertArrayEquals(new byte[] {0x47, 0, 0, 0, (byte)0xe9, 0, 0, 0, 0x20, 0, 0, 0, 0x00, (byte)0xf6, 0x01, 0}, l_bytes);
		assertEquals(l_text, BFSStringUtilities.stringFromUTF32LEBytes(l_bytes));
		assertEquals("Joe", BFSStringUtilities.stringFromUTF32LEBytes(new byte[] {0x4a, 0, 0, 0, 0x6f, 0, 0, 0, 0x65, 0, 0, 0}));
		// Null and empty input both give null, in both directions, rather than an empty result.
		assertNull(BFSStringUtilities.getUTF32LEBytes(null));
		assertNull(BFSStringUtilities.getUTF32LEBytes(""));
		assertNull(BFSStringUtilities.stringFromUTF32LEBytes(null));
		assertNull(BFSStringUtilities.stringFromUTF32LEBytes(new byte[0]));
	}

	@Test
	public void installedApplicationCheck()
	{
		Context l_context = RuntimeEnvironment.getApplication();
		// The app's own package counts as installed; a made-up package name does not.
		assertTrue(BFSApplicationUtilities.isApplicationInstalled(l_context, l_context.getPackageName()));
		assertFalse(BFSApplicationUtilities.isApplicationInstalled(l_context, "com.example.missing"));
	}
}
