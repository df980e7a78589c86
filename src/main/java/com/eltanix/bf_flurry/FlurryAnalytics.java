package com.eltanix.bf_flurry;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A lightweight wrapper around the Flurry analytics provider.
 */
public final class FlurryAnalytics extends LifecycleListener
{
    /**
     * Set by startSession and cleared by stopSession. While false, logError and logEvent send
     * nothing, and activity lifecycle events neither open nor close Flurry sessions.
     */
    public boolean m_sessionStarted = false;
    
    public String  m_apiKey = null;
    
    public boolean m_loggingEnabled = false;

    private FlurryAnalytics( String apiKey, boolean loggingEnabled, LifecycleProvider lifecycleProvider )
    {
        lifecycleProvider.addLifecycleListener( this );
        
        m_apiKey = apiKey;
        
        m_loggingEnabled = loggingEnabled;
    }

    /**
     * Creates an instance of the Flurry analytics wrapper.
     * @param apiKey The API key for the Flurry account to use.
     * @param loggingEnabled Whether Flurry's own logging should be enabled.
     * @return An instance of the defined wrapper class.
     */
    public static FlurryAnalytics getInstance( String apiKey, boolean loggingEnabled )
    {
        // Each call builds and registers a new wrapper with the lifecycle provider; there is no
        // shared instance.
        FlurryAnalytics instance = new FlurryAnalytics( apiKey, loggingEnabled, ApplicationContext.getLifecycleProvider() );
        
        return instance;
    }
    
    /**
     * Logs an error to Flurry. 
     * 
     * @param id Some identifier for the log entry.
     * @param message The message to include in the log entry.
     */
    public synchronized void logError( String id, String message )
    {
        if( true == m_sessionStarted )
        {
            try
            {
                FlurryAgent.onError( id, message, "" );
            }
            catch( Exception e )
            {
                BFSDebug.e( "FlurryAnalytics.sendError", e );
            }
        }
    }

    /**
     * Logs an event to Flurry. 
     * 
     * @param eventName A name for the event to log.
     * @param keys The keys for the parameters to associate with the event.
     * @param values The corresponding values for the provided keys.
     */
    public synchronized void logEvent( String eventName, String[] keys, String[] values )
    {
        if( m_sessionStarted )
        {
            try
            {
                Map<String,String> parameterMap = new HashMap<String,String>();
                
                // Keys and values are paired by index. A null array, or a values array shorter
                // than keys, throws and is caught below, so the event is not sent. A repeated key
                // keeps its last value.
                for( int i = 0; i < keys.length; i++ )
                {
                    parameterMap.put( keys[i], values[i] );
                }
                
                FlurryAgent.onEvent( eventName, parameterMap );
            }
            catch( Exception e )
            {
                BFSDebug.e( "FlurryAnalytics.sendEvent(2)", e );
            }
        }
    }
    
    @Override
    public void onActivityPause()
    {
        // Ends the Flurry session on pause but leaves m_sessionStarted set, so the next
        // onActivityStart opens a new one.
        synchronized( this )
        {
            if( m_sessionStarted )
            {
                Application app = ApplicationContext.getMainApplicationInstance();
                
                try
                {
                    FlurryAgent.onEndSession( app );
                }
                catch( Exception e )
                {
                    BFSDebug.e( "FlurryAnalytics.stopSession()", e );
                }
            }
        }
    }

    @Override
    public void onActivityStart()
    {
        synchronized( this )
        {
            if( m_sessionStarted )
            {
                Application app = ApplicationContext.getMainApplicationInstance();
                
                try
                {
                    // The logging preference is applied again after every session start, not only
                    // the first.
                    FlurryAgent.onStartSession( app, m_apiKey );
                    
                    FlurryAgent.setLogEnabled( m_loggingEnabled );
                }
                catch( Exception e )
                {
                    BFSDebug.e( "FlurryAnalytics.startSession", e );
                }
            }
        }
    }
    
    /**
     * Call this to indicate the application has started and Flurry should begin recording the
     * session.
     */
    public synchronized void startSession()
    {
        if( false == m_sessionStarted )
        {
            // The flag is set before the SDK call. If the start throws, the wrapper still counts
            // as started and a repeat call does nothing.
            m_sessionStarted = true;
     
            Application app = ApplicationContext.getMainApplicationInstance();
            
            try
            {
                FlurryAgent.onStartSession( app,  m_apiKey );
                    
                FlurryAgent.setLogEnabled( m_loggingEnabled );
            }
            catch( Exception e )
            {
                BFSDebug.e( "FlurryAnalytics.startSession", e );
            }
        }
    }

    /**
     * Call this to indicate the application has stopped and Flurry should finalize the
     * session.
     */
    public synchronized void stopSession()
    {
        if( m_sessionStarted )
        {
            // Cleared first, so later lifecycle events stop reopening sessions even if ending this
            // one throws.
            m_sessionStarted = false;
            
            Application app = ApplicationContext.getMainApplicationInstance();
            
            try
            {
                FlurryAgent.onEndSession( app );
            }
            catch( Exception e )
            {
                BFSDebug.e( "FlurryAnalytics.stopSession()", e );
            }
        }
    }
}
