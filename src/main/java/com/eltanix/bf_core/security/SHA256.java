/*
 * Wraps a java.security MessageDigest requested under the name "SHA256". Callers create an
 * instance, feed bytes through the update overloads, then call finish for the 32-byte hash. The
 * static digest hashes one array in a single call.
 */
package com.eltanix.bf_core.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256
{
    MessageDigest m_digester = null;

    public SHA256 () throws NoSuchAlgorithmException
    {
        m_digester = MessageDigest.getInstance ("SHA256");
        m_digester.reset ();
    }

    static public byte[] digest ( byte[] p_data ) throws NoSuchAlgorithmException
    {
    	SHA256 l_hashFunction = new SHA256();

        l_hashFunction.update ( p_data );

        return ( l_hashFunction.finish () );
    }

    /**
     * A throwaway digester supplies the size; if the name is not available the result is 0 instead
     * of an exception.
     */
    static public int getDigestLength ()
    {
        MessageDigest l_digester = null;
        int l_digestLength = 0;

        try
        {
            l_digester = MessageDigest.getInstance ("SHA256");
        }
        catch  ( NoSuchAlgorithmException e )
        {
            return ( 0 );
        }

        l_digestLength = l_digester.getDigestLength ();

    	return ( l_digestLength );
    }

    public byte[] finish ()
    {
        // Completes the hash and resets the digester, so further updates begin a new hash.
        byte[] ret = m_digester.digest ();

        return ret;
    }

    public void update ( ByteBuffer p_sigbuf )
    {
        m_digester.update(p_sigbuf);
    }

    public void update ( byte[] p_sigbytes )
    {
        m_digester.update(p_sigbytes);
    }

    public void update ( byte[] p_sigbytes, int offset, int length )
    {
        m_digester.update (p_sigbytes, offset, length);
    }
}
