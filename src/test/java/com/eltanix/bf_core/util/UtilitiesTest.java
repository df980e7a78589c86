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
		String l_text = "G\u00e9 \ud83d\ude00";
		byte[] l_bytes = BFSStringUtilities.getUTF32LEBytes(l_text);
		assertEquals(16, l_bytes.length);
		assertEquals(l_text, BFSStringUtilities.stringFromUTF32LEBytes(l_bytes));
		assertNull(BFSStringUtilities.getUTF32LEBytes(null));
		assertNull(BFSStringUtilities.getUTF32LEBytes(""));
		assertNull(BFSStringUtilities.stringFromUTF32LEBytes(null));
		assertNull(BFSStringUtilities.stringFromUTF32LEBytes(new byte[0]));
	}

	@Test
	public void installedApplicationCheck()
	{
		Context l_context = RuntimeEnvironment.getApplication();
		assertTrue(BFSApplicationUtilities.isApplicationInstalled(l_context, l_context.getPackageName()));
		assertFalse(BFSApplicationUtilities.isApplicationInstalled(l_context, "com.example.missing"));
	}
}
