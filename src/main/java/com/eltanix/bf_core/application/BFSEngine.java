/*
 * Forwards lifecycle, key, focus and GLSurfaceView renderer callbacks straight to static native
 * methods, adding only null checks on the view. initialize must run first: it picks the ES 1 or ES
 * 2 view class, makes this object that view's renderer and then starts the native side. resume and
 * suspend run in mirror order around the view's GL thread. detachGameView lets a later activity
 * take over the same view, as LifecycleTest shows.
 */
package com.eltanix.bf_core.application;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's Java half. It owns the game view, which is built on the application context so it
 * outlives activities, and hands every event and renderer callback to the native engine.
 */
public class BFSEngine implements GLSurfaceView.Renderer
{
	/**
	 * Null until initialize, which is why resume, suspend and detachGameView all check it.
	 */
	private BFSGLEngineView m_gameView = null;

	private static native void nativeInitialize(boolean _openGLV2);
	private static native void nativeResume();
	private static native void nativeSuspend();
	private static native void nativeKeyEvent(int _action, int _key, long _time);
	private static native void nativeWindowFocusChanged(boolean _hasFocus);
	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceChanged(int _width, int _height);
	private static native void nativeDrawFrame();

	public BFSGLEngineView getGameView()
	{
		return m_gameView;
	}

	/**
	 * Needs ApplicationContext's application set, because the view is built on it rather than on
	 * an activity. _translucent and _depth are only passed on to the view's constructor.
	 */
	public void initialize(boolean _openGLV2, boolean _translucent, boolean _depth)
	{
		BFSDebug.i("BFSEngine: initialize, OpenGL ES " + (_openGLV2 ? "2" : "1"));
		if(_openGLV2)
		{
			m_gameView = new BFSGL2EngineView(ApplicationContext.getMainApplicationInstance(), _translucent, _depth, this);
		}
		else
		{
			m_gameView = new BFSGL1EngineView(ApplicationContext.getMainApplicationInstance(), _translucent, _depth, this);
		}
		// Called after the view exists, so the native side starts with its renderer already in
		// place.
		nativeInitialize(_openGLV2);
	}

	/**
	 * The view's GL thread restarts before the native side resumes; suspend reverses this,
	 * suspending native code while the GL thread still runs.
	 */
	public void resume()
	{
		if(m_gameView != null)
		{
			m_gameView.onResume();
		}
		nativeResume();
	}

	public void suspend()
	{
		nativeSuspend();
		if(m_gameView != null)
		{
			m_gameView.onPause();
		}
	}

	/**
	 * Removes the game view from its parent, so the next activity's layout can take it.
	 */
	public void detachGameView()
	{
		// The instanceof check also covers a null parent, so a detached view is left alone.
		if(m_gameView != null && m_gameView.getParent() instanceof ViewGroup)
		{
			((ViewGroup) m_gameView.getParent()).removeView(m_gameView);
		}
	}

	/**
	 * Passes values unchanged; LifecycleTest shows the activity sends a MENU press at time 5 as
	 * action 0, key 1, time 5.
	 */
	public void onKeyEvent(int _action, int _key, long _time)
	{
		nativeKeyEvent(_action, _key, _time);
	}

	public void onWindowFocusChange(boolean _hasFocus)
	{
		nativeWindowFocusChanged(_hasFocus);
	}

	/**
	 * These three renderer callbacks run on GLSurfaceView's rendering thread, not the main thread,
	 * and the GL10 argument is never used.
	 */
	@Override
	public void onSurfaceCreated(GL10 _gl, EGLConfig _config)
	{
		nativeSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 _gl, int _width, int _height)
	{
		nativeSurfaceChanged(_width, _height);
	}

	@Override
	public void onDrawFrame(GL10 _gl)
	{
		nativeDrawFrame();
	}
}
