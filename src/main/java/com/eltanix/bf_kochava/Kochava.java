/*
 * Thin wrapper around a Kochava Feature tracker; its event methods silently do nothing until the
 * tracker has been built on the main thread.
 */
package com.eltanix.bf_kochava;

import android.app.Activity;

import com.eltanix.bf_core.application.ApplicationContext;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

public class Kochava {

	private Feature m_kochava = null;

	private Kochava(final String appId) {
		// Construction is posted to the main thread and returns before it runs; locking on this
		// instance orders the assignment with the synchronized event methods.
		ApplicationContext.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				synchronized (Kochava.this) {
					Activity activity = ApplicationContext.getMainActivityInstance();
					m_kochava = new Feature(activity, appId);
				}
			}
		});
	}

	public synchronized void identityLinkEvent(String[] dimensions, String[] values) {
		if (m_kochava != null) {
			Map<String, String> identityMap = new HashMap<String, String>();
			// Pairs the arrays by index, so values must be at least as long as dimensions; a
			// repeated dimension keeps its last value.
			for (int i=0; i<dimensions.length; i++) {
				String dim = dimensions[i];
				String val = values[i];
				identityMap.put(dim, val);
			}
			m_kochava.linkIdentity(identityMap);
		}
	}
	
	public synchronized void spacialEvent(String openEvent, double latitude, double longitude, double altitude) {
		if (m_kochava != null) {
			m_kochava.eventSpatial(openEvent, latitude, longitude, altitude, null);
		}
	}
	
	public synchronized void trackEvent(String eventName, String eventType) {
		if (m_kochava != null) {
			m_kochava.event(eventName, eventType);
		}
	}
}
