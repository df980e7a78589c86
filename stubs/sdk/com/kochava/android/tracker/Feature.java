package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kochava tracker SDK's Feature (its server can't be had): it is the receiving
 * end, kept in memory, with the app id each tracker was built for. Each receipt is printed as one
 * line; runs and tests read them with received() and empty them with clear().
 */
public class Feature
{
	private static final List<String> m_received = new ArrayList<String>();

	private final String m_appId;

	public Feature(Context _context, String _appId)
	{
		m_appId = _appId;
	}

	private void receive(String _receipt)
	{
		synchronized(Feature.class)
		{
			m_received.add(m_appId + " " + _receipt);
			System.out.println("[kochava] " + m_appId + " " + _receipt);
		}
	}

	public void linkIdentity(Map<String, String> _identities)
	{
		receive("identity " + _identities);
	}

	public void eventSpatial(String _event, double _x, double _y, double _z, String _properties)
	{
		receive("spatial " + _event + " " + _x + " " + _y + " " + _z + " " + _properties);
	}

	public void event(String _event, String _data)
	{
		receive("event " + _event + " " + _data);
	}

	/** For runs and tests: what was received so far, in order. */
	public static synchronized List<String> received()
	{
		return new ArrayList<String>(m_received);
	}

	/** For runs and tests: forgets every receipt. */
	public static synchronized void clear()
	{
		m_received.clear();
	}
}
