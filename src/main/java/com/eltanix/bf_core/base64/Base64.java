/*
 * Encodes bytes to Base64 text and decodes it back without line breaks. decode trims whitespace,
 * demands whole four-character groups and accepts '=' only as padding in the final group. It
 * throws Base64DecoderException for anything else. An empty array encodes to "", and "" decodes to
 * an empty array.
 */
package com.eltanix.bf_core.base64;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public class Base64
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] _source)
	{
		// Every started group of 3 bytes becomes 4 characters; for example, 4 bytes give (4+2)/3*4
		// = 8.
		StringBuilder l_out = new StringBuilder(((_source.length + 2) / 3) * 4);
		for(int i = 0; i < _source.length; i += 3)
		{
			// Only the final group can hold 1 or 2 bytes; missing bytes stay zero bits.
			int l_count = Math.min(3, _source.length - i);
			// Masking with 0xff stops negative bytes from sign-extending into the higher bits.
			int l_bits = (_source[i] & 0xff) << 16;
			if(l_count > 1) l_bits |= (_source[i + 1] & 0xff) << 8;
			if(l_count > 2) l_bits |= (_source[i + 2] & 0xff);
			l_out.append(ALPHABET[(l_bits >> 18) & 0x3f]);
			l_out.append(ALPHABET[(l_bits >> 12) & 0x3f]);
			// One leftover byte gives two characters and "==". For example, 'M' (0x4D) becomes
			// "TQ==".
			l_out.append(l_count > 1 ? ALPHABET[(l_bits >> 6) & 0x3f] : '=');
			l_out.append(l_count > 2 ? ALPHABET[l_bits & 0x3f] : '=');
		}
		return l_out.toString();
	}

	public static byte[] decode(String _source) throws Base64DecoderException
	{
		String l_text = _source.trim();
		// Checked after trimming, so surrounding whitespace is allowed but whitespace inside the
		// text is not.
		if(l_text.length() % 4 != 0)
		{
			throw new Base64DecoderException("Base64 length is not a multiple of 4: " + l_text.length());
		}
		int l_padding = 0;
		if(l_text.endsWith("==")) l_padding = 2;
		else if(l_text.endsWith("=")) l_padding = 1;

		// Padding removes bytes from the output: "TQ==" gives 4/4*3-2 = 1 byte.
		byte[] l_out = new byte[l_text.length() / 4 * 3 - l_padding];
		for(int i = 0; i < l_text.length(); i += 4)
		{
			int l_bits = 0;
			for(int j = 0; j < 4; j++)
			{
				char c = l_text.charAt(i + j);
				int l_value;
				// An '=' counts as zero only in the final group's last l_padding places; anywhere
				// else it reaches valueOf and throws.
				if(c == '=' && i + 4 == l_text.length() && j >= 4 - l_padding)
				{
					l_value = 0;
				}
				else
				{
					l_value = valueOf(c);
				}
				l_bits = (l_bits << 6) | l_value;
			}
			for(int j = 0; j < 3; j++)
			{
				int l_index = i / 4 * 3 + j;
				// Skips the bytes that padding produced, so the output length from above is never
				// exceeded.
				if(l_index < l_out.length)
				{
					l_out[l_index] = (byte) ((l_bits >> (16 - 8 * j)) & 0xff);
				}
			}
		}
		return l_out;
	}

	private static int valueOf(char _c) throws Base64DecoderException
	{
		if(_c >= 'A' && _c <= 'Z') return _c - 'A';
		if(_c >= 'a' && _c <= 'z') return _c - 'a' + 26;
		if(_c >= '0' && _c <= '9') return _c - '0' + 52;
		if(_c == '+') return 62;
		if(_c == '/') return 63;
		throw new Base64DecoderException("Bad Base64 character: " + _c);
	}
}
