/*
 * Checks MD5, SHA1 and SHA256 on the three bytes "abc", both through the static digest and by
 * feeding one byte at a time through the three update overloads before finish.
 */
package com.eltanix.bf_core.security;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigestsTest
{
	private static final byte[] ABC = { 'a', 'b', 'c' };

	private static String hex(byte[] _digest)
	{
		// HexFormat.of() writes lowercase hex with no separators, which matches the expected
		// strings.
		return HexFormat.of().formatHex(_digest);
	}

	@Test
	public void digestsMatchKnownValuesWholeAndInParts() throws Exception
	{
		String l_md5 = "900150983cd24fb0d6963f7d28e17f72";
		String l_sha1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
		String l_sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
		assertEquals(l_md5, hex(MD5.digest(ABC)));
		assertEquals(l_sha1, hex(SHA1.digest(ABC)));
		assertEquals(l_sha256, hex(SHA256.digest(ABC)));

		MD5 l_md = new MD5();
		l_md.update(new byte[] { 'a' });
		// wrap(ABC, 1, 1) exposes only 'b' (position 1, limit 2) and update(ABC, 2, 1) only 'c',
		// so the three pieces together equal ABC.
		l_md.update(ByteBuffer.wrap(ABC, 1, 1));
		l_md.update(ABC, 2, 1);
		assertEquals(l_md5, hex(l_md.finish()));
		SHA1 l_s1 = new SHA1();
		l_s1.update(new byte[] { 'a' });
		l_s1.update(ByteBuffer.wrap(ABC, 1, 1));
		l_s1.update(ABC, 2, 1);
		assertEquals(l_sha1, hex(l_s1.finish()));
		SHA256 l_s256 = new SHA256();
		l_s256.update(new byte[] { 'a' });
		l_s256.update(ByteBuffer.wrap(ABC, 1, 1));
		l_s256.update(ABC, 2, 1);
		assertEquals(l_sha256, hex(l_s256.finish()));
	}
}
