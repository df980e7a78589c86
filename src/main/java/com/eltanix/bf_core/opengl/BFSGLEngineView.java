/*
 * Holds the engine that the ES 1 and ES 2 subclasses install as renderer. It also offers a static
 * helper that other classes use to log pending EGL errors.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;

/**
 * Base of the OpenGL ES 1 and 2 game views. The subclasses set up the context and config and make
 * the engine their renderer.
 */
public class BFSGLEngineView extends GLSurfaceView
{
	/**
	 * Protected so the subclasses can hand it to setRenderer.
	 */
	protected BFSEngine m_engine = null;

	public BFSGLEngineView(Context context, BFSEngine p_engine)
	{
		super( context );

		m_engine = p_engine;
	}

	/**
	 * Logs every pending EGL error, oldest first.
	 */
	public static void checkEglError(String prompt, EGL10 egl)
	{
		int error;
		// eglGetError returns and clears one error per call, so the loop drains them until it
		// reads EGL_SUCCESS.
		while( ( error = egl.eglGetError() ) != EGL10.EGL_SUCCESS )
		{
			BFSDebug.e( String.format( "%s: EGL error: 0x%x", prompt, error ) );
		}
	}
}
