/*
 * Checks the Base64 codec against the JDK encoder on inputs of every length up to six bytes, and
 * checks that it rejects malformed text.
 */
package com.eltanix.bf_core.base64;

import static org.junit.Assert.*;

import org.junit.Test;

public class Base64Test
{
    @Test
    public void roundTripsEveryPaddingLength() throws Exception
    {
        byte[] bytes = { (byte) 0xfb, (byte) 0xff, 0x00, 0x7f, (byte) 0x80, 0x3e };
        // Lengths 0 to 6 cover every remainder mod 3, so encodings with two, one and no padding
        // characters all occur; 0xfb 0xff alone encode to "+/8=".
        for(int length = 0; length <= bytes.length; length++)
        {
            byte[] part = java.util.Arrays.copyOf(bytes, length);
            String encoded = Base64.encode(part);
            assertEquals(java.util.Base64.getEncoder().encodeToString(part), encoded);
            assertArrayEquals(part, Base64.decode(encoded));
        }
    }

    @Test
    public void badInputThrows()
    {
        // Each string breaks one rule: a length that is not a multiple of 4, a character outside
        // the alphabet, and padding before the end.
        for(String bad : new String[] { "abc", "ab$d", "a=bc" })
        {
            try
            {
                Base64.decode(bad);
                fail("decoded " + bad);
            }
            catch(Base64DecoderException expected)
            {
            }
        }
    }
}
