package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client (a device service, not rebuilt): each registration
 * gives a new token for the senders asked.
 */
public class GoogleCloudMessaging
{
	private static GoogleCloudMessaging m_instance = null;

	public static synchronized GoogleCloudMessaging getInstance(Context _context)
	{
		if(m_instance == null)
		{
			m_instance = new GoogleCloudMessaging();
		}
		return m_instance;
	}

	public String register(String... _senderIds) throws IOException
	{
		if(_senderIds == null || _senderIds.length == 0)
		{
			throw new IllegalArgumentException("No sender id");
		}
		// The token is made locally from the ids and a random UUID; this stub never throws
		// IOException.
		String l_token = String.join(",", _senderIds) + ":" + UUID.randomUUID();
		System.out.println("[gcm] registered " + l_token);
		return l_token;
	}
}
