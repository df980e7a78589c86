/*
 * Builds the single BFSEngine when the process starts, after registering the application, and
 * exposes that engine through a static getter.
 */
package com.eltanix.bf_core.application;

import android.app.Application;

/**
 * The manifest's application. It registers itself with ApplicationContext and owns the one
 * engine, which outlives the activities that show its view.
 */
public class BFSEngineApplication extends Application
{
	private static BFSEngineApplication m_instance = null;

	private BFSEngine m_engine = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Stored statically so getEngine needs no context.
		m_instance = this;
		ApplicationContext.setMainApplicationInstance(this);
		m_engine = new BFSEngine();
	}

	/**
	 * Throws NullPointerException if called before onCreate has run.
	 */
	public static BFSEngine getEngine()
	{
		return m_instance.m_engine;
	}
}
