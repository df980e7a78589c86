/*
 * Static references that the engine's Java classes read instead of passing contexts to each other.
 * BFSEngineApplication.onCreate stores the application, activities store and clear themselves and
 * their layout, and the main-thread handler is made on first request. The getters return null
 * until the matching setter has run, so callers depend on that start order. runOnMainThread uses
 * the handler to get work onto the UI thread from any thread.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

/**
 * The statics the engine's Java layer shares: the lifecycle bus, the running application and
 * activity, the activity's view group and the main thread's handler.
 */
public class ApplicationContext
{
	/**
	 * Created eagerly, so listeners such as LifecycleTest's and IAP can register before any
	 * activity exists.
	 */
	private static LifecycleProvider m_lifecycleProvider = new LifecycleProvider();
	private static Application m_mainApplication = null;
	private static Activity m_mainActivity = null;
	private static ViewGroup m_mainViewGroup = null;
	private static Handler m_mainHandler = null;
	private static boolean m_shouldUseOpenGLV2 = false;

	public static LifecycleProvider getLifecycleProvider()
	{
		return m_lifecycleProvider;
	}

	public static void setMainApplicationInstance(Application _application)
	{
		m_mainApplication = _application;
	}

	public static Application getMainApplicationInstance()
	{
		return m_mainApplication;
	}

	public static void setMainActivityInstance(Activity _activity)
	{
		m_mainActivity = _activity;
	}

	public static Activity getMainActivityInstance()
	{
		return m_mainActivity;
	}

	/**
	 * Clears the main activity only when it is still the given one, so a destroyed activity
	 * doesn't clear the one that replaced it.
	 */
	public static void clearMainActivityInstance(Activity _activity)
	{
		if(m_mainActivity == _activity)
		{
			m_mainActivity = null;
		}
	}

	public static void setMainViewGroup(ViewGroup _viewGroup)
	{
		m_mainViewGroup = _viewGroup;
	}

	public static ViewGroup getMainViewGroup()
	{
		return m_mainViewGroup;
	}

	/**
	 * Synchronized so two threads asking at once still share one handler rather than each making
	 * its own.
	 */
	public static synchronized Handler getMainHandlerInstance()
	{
		if(m_mainHandler == null)
		{
			m_mainHandler = new Handler(Looper.getMainLooper());
		}
		return m_mainHandler;
	}

	/**
	 * Runs at once when called on the main thread, else posts to it.
	 */
	public static void runOnMainThread(Runnable _runnable)
	{
		// Comparing loopers is how the main thread is recognised. Running inline there keeps the
		// work in the caller's order. From any other thread the runnable runs later, after this
		// call has returned.
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			_runnable.run();
		}
		else
		{
			getMainHandlerInstance().post(_runnable);
		}
	}

	public static SharedPreferences getApplicationPreferences()
	{
		// Reads the application's default preferences file, so it depends on
		// setMainApplicationInstance having run first.
		return PreferenceManager.getDefaultSharedPreferences(m_mainApplication);
	}

	public static void setShouldUseOpenGLV2(boolean _useOpenGLV2)
	{
		m_shouldUseOpenGLV2 = _useOpenGLV2;
	}
}
