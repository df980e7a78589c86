package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent (its server can't be had): it is the
 * receiving end, kept in memory. Each receipt is printed as one line; runs and tests read them
 * with received() and empty them with clear().
 */
public final class FlurryAgent
{
	private static final List<String> m_received = new ArrayList<String>();
	private static int m_openSessions = 0;

	private static synchronized void receive(String _receipt)
	{
		m_received.add(_receipt);
		System.out.println("[flurry] " + _receipt);
	}

	public static synchronized void onStartSession(Context _context, String _apiKey)
	{
		m_openSessions++;
		receive("start " + _apiKey + " (open sessions: " + m_openSessions + ")");
	}

	public static synchronized void onEndSession(Context _context)
	{
		m_openSessions = Math.max(0, m_openSessions - 1);
		receive("end (open sessions: " + m_openSessions + ")");
	}

	public static void setLogEnabled(boolean _enabled)
	{
		// Recorded as a receipt like a sent event, though the SDK only switches its own console
		// logging.
		receive("log " + _enabled);
	}

	public static void onError(String _id, String _message, String _errorClass)
	{
		receive("error " + _id + ": " + _message + " [" + _errorClass + "]");
	}

	public static void onEvent(String _eventName, Map<String, String> _parameters)
	{
		receive("event " + _eventName + " " + _parameters);
	}

	/** For runs and tests: what was received so far, in order. */
	public static synchronized List<String> received()
	{
		return new ArrayList<String>(m_received);
	}

	/** For runs and tests: forgets every receipt and open session. */
	public static synchronized void clear()
	{
		m_received.clear();
		m_openSessions = 0;
	}
}
