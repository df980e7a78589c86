/*
 * Ties a Localytics session to the main activity's lifecycle. Each instance registers itself with
 * the lifecycle provider, and a caller opens the first session with startSession. After that, each
 * pause closes and uploads the session and each resume reopens it. Session access goes through
 * this object's monitor, and exceptions from the session library are logged rather than thrown.
 */
package com.eltanix.bf_localytics;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.localytics.android.LocalyticsSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface between Localytics and native code layer. This class establishes
 * and uploads Localytics sessions when the activity pauses/resumes. It also provides wrappers
 * for key functions of the LocalyticsSession class. 
 */
public final class Localytics extends LifecycleListener 
{		
	// using synchronized to make variables volatile, so changes are reflected
	// in all threads.
	private String  m_apiKey = null;
	private boolean m_loggingEnabled = false;	
	private LocalyticsSession m_localyticsSession = null;
	/**
	 * Passed to open, close and tagEvent, so dimensions set before startSession apply from the
	 * moment the session opens.
	 */
	private ArrayList<String> m_customDimensions = null;
		
	private Localytics(String apiKey, boolean loggingEnabled, LifecycleProvider lifecycleProvider) 
	{		
		lifecycleProvider.addLifecycleListener(this);
		m_apiKey   = apiKey;
		m_loggingEnabled = loggingEnabled;
	}
	
	public static Localytics getInstance(String apiKey, boolean loggingEnabled) {
		// Each call builds a new instance and registers another listener, so repeated calls leave
		// several listeners reacting to the lifecycle.
		return new Localytics(apiKey, loggingEnabled, ApplicationContext.getLifecycleProvider());
	}

	private synchronized void stopSession() {
		try{			
			if (m_localyticsSession != null){
				m_localyticsSession.close(m_customDimensions);
				m_localyticsSession.upload();
			}
		} 
		catch (Exception e) {
			BFSDebug.e("Localytics.closeSession:", e);
		}
	}
	
	
	@Override
	public void onActivityPause() {
		this.stopSession();
	}

	@Override
	public void onActivityResume() {
		synchronized (Localytics.this) {
			// Resume reopens only a session that startSession has already created, so no session
			// starts before the caller asks for one.
			if (m_localyticsSession != null){
				startSession();			
			}
		}
	}
	
	public synchronized void setCustomDimensions(String[] dimensions)
	{
		// The array is copied into a fresh list, so later changes to the caller's array do not
		// affect the stored dimensions.
		m_customDimensions = new ArrayList<String>(Arrays.asList(dimensions));
	}	
	
	public synchronized void startSession() {
		try{	
			Application application = ApplicationContext.getMainApplicationInstance();
			
			LocalyticsSession.setLoggingEnabled(m_loggingEnabled);
			
			// if m_localyticsSession is null, create a new session.
			if (m_localyticsSession == null) {
				m_localyticsSession = new LocalyticsSession(application, m_apiKey);
			}
			// The session object is reused across pauses, so each resume reopens the same session
			// instead of creating a new one.
			m_localyticsSession.open(m_customDimensions);
			m_localyticsSession.upload();
		} 
		catch (Exception e) {
			BFSDebug.e("Localytics.startSession:", e);
		}
	}
	
	// wrapper for LocalyticsSession.tagEvent
	public synchronized void tagEvent(String event,
           							  String[] dimensions,
           							  String[] values,
           							  long attributes) {
		
		if (m_localyticsSession != null) {			
			try{
				Map<String, String> attrs = new HashMap<String, String>();
				// Attributes are paired by index; if values is shorter than dimensions, the loop
				// throws inside the try and the event is dropped after logging.
				for (int i=0; i<dimensions.length; i++) {
					String key = dimensions[i];
					String value = values[i];
					attrs.put(key, value);
				}
				m_localyticsSession.tagEvent(event, attrs, m_customDimensions, attributes);
			}
			catch (Exception e) {
				BFSDebug.e("Localytics.tagEvent:", e);
			}
		}
	}
	
	public synchronized void	tagScreen(String name){
		if( m_localyticsSession != null ){
			try{
				m_localyticsSession.tagScreen(name);
			} 
			catch (Exception e){
				BFSDebug.e("Localytics.tagScreen exception:", e);
			}
		}
	}
}
