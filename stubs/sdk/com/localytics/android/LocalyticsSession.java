package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Localytics SDK's LocalyticsSession (its server can't be had). A session queues
 * its opens, closes, events and screens in memory; upload() hands the queue on to the receiving
 * end, which prints each receipt as one line. Runs and tests read it with uploaded() and empty it
 * with clear().
 */
public class LocalyticsSession
{
	private static final List<String> m_uploaded = new ArrayList<String>();
	private static boolean m_loggingEnabled = false;

	private final List<String> m_queue = new ArrayList<String>();
	private final String m_apiKey;

	public LocalyticsSession(Context _context, String _apiKey)
	{
		m_apiKey = _apiKey;
	}

	public static void setLoggingEnabled(boolean _enabled)
	{
		m_loggingEnabled = _enabled;
	}

	private synchronized void queue(String _entry)
	{
		m_queue.add(_entry);
		if(m_loggingEnabled)
		{
			System.out.println("[localytics] queued " + _entry);
		}
	}

	public void open(List<String> _customDimensions)
	{
		queue("open " + _customDimensions);
	}

	public void close(List<String> _customDimensions)
	{
		queue("close " + _customDimensions);
	}

	public void tagEvent(String _event, Map<String, String> _attributes, List<String> _customDimensions, long _customerValueIncrease)
	{
		queue("event " + _event + " " + _attributes + " " + _customDimensions + " " + _customerValueIncrease);
	}

	public void tagScreen(String _screen)
	{
		queue("screen " + _screen);
	}

	/** Hands every queued entry on to the receiving end and empties the queue. */
	public void upload()
	{
		synchronized(LocalyticsSession.class)
		{
			synchronized(this)
			{
				for(String l_entry : m_queue)
				{
					m_uploaded.add(l_entry);
					System.out.println("[localytics] " + m_apiKey + " " + l_entry);
				}
				m_queue.clear();
			}
		}
	}

	/** For runs and tests: what was uploaded so far, in order. */
	public static synchronized List<String> uploaded()
	{
		return new ArrayList<String>(m_uploaded);
	}

	/** For runs and tests: forgets every upload. */
	public static synchronized void clear()
	{
		m_uploaded.clear();
	}
}
