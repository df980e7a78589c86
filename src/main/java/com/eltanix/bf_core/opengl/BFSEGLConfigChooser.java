/*
 * Finds an EGL config for GLSurfaceView in two stages. EGL first filters by the minimum channel
 * and depth sizes, then this class rejects configs that exceed the maximums. Each setter stores
 * both bounds for its attribute, and the setters must be called before GLSurfaceView asks for a
 * config. Failure at any stage throws IllegalArgumentException instead of returning null.
 */
package com.eltanix.bf_core.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks EGL for the configs with at least the minimum sizes (and ES 2 rendering at context level 2)
 * and picks the first whose sizes all fall within their ranges.
 */
public class BFSEGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * EGL10 has no constant for the ES 2 renderable bit, so the EGL 1.x value is declared here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	/**
	 * All bounds start at 0, so an attribute whose setter is never called only accepts configs
	 * with size exactly 0. For example, without setAlphaSize only alpha 0 passes.
	 */
	private int m_minRed = 0, m_maxRed = 0;
	private int m_minGreen = 0, m_maxGreen = 0;
	private int m_minBlue = 0, m_maxBlue = 0;
	private int m_minAlpha = 0, m_maxAlpha = 0;
	private int m_minDepth = 0, m_maxDepth = 0;
	/**
	 * Only level 2 adds the ES 2 renderable type to the request; any other value asks for no
	 * particular API.
	 */
	private int m_contextLevel = 1;

	public void setRedSize( int p_min, int p_max ) { m_minRed = p_min; m_maxRed = p_max; }
	public void setGreenSize( int p_min, int p_max ) { m_minGreen = p_min; m_maxGreen = p_max; }
	public void setBlueSize( int p_min, int p_max ) { m_minBlue = p_min; m_maxBlue = p_max; }
	public void setAlphaSize( int p_min, int p_max ) { m_minAlpha = p_min; m_maxAlpha = p_max; }
	public void setDepthSize( int p_min, int p_max ) { m_minDepth = p_min; m_maxDepth = p_max; }
	public void setContextLevel( int p_level ) { m_contextLevel = p_level; }

	@Override
	public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
	{
		// EGL treats the size attributes as lower bounds, so the request carries only minimums and
		// the loop below applies the maximums.
		int[] l_spec = ( m_contextLevel == 2 )
			? new int[] { EGL10.EGL_RED_SIZE, m_minRed, EGL10.EGL_GREEN_SIZE, m_minGreen,
				EGL10.EGL_BLUE_SIZE, m_minBlue, EGL10.EGL_ALPHA_SIZE, m_minAlpha,
				EGL10.EGL_DEPTH_SIZE, m_minDepth, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE }
			: new int[] { EGL10.EGL_RED_SIZE, m_minRed, EGL10.EGL_GREEN_SIZE, m_minGreen,
				EGL10.EGL_BLUE_SIZE, m_minBlue, EGL10.EGL_ALPHA_SIZE, m_minAlpha,
				EGL10.EGL_DEPTH_SIZE, m_minDepth, EGL10.EGL_NONE };

		// The first call passes a null array just to learn how many configs match; the second call
		// fills an array of that size.
		int[] l_count = new int[1];
		if( !egl.eglChooseConfig( display, l_spec, null, 0, l_count ) || l_count[0] <= 0 )
		{
			throw new IllegalArgumentException( "No configs match configSpec" );
		}
		EGLConfig[] l_configs = new EGLConfig[l_count[0]];
		if( !egl.eglChooseConfig( display, l_spec, l_configs, l_count[0], l_count ) )
		{
			throw new IllegalArgumentException( "eglChooseConfig failed" );
		}
		// Only logs pending errors; it does not stop the search.
		BFSGLEngineView.checkEglError( "After eglChooseConfig", egl );

		// The first config inside every range wins, so EGL's own sort order chooses between
		// several that fit. For example, with red set to (5, 8), a config with red 8 is taken if
		// it comes first.
		for( EGLConfig l_config : l_configs )
		{
			if( inRange( egl, display, l_config, EGL10.EGL_RED_SIZE, m_minRed, m_maxRed )
				&& inRange( egl, display, l_config, EGL10.EGL_GREEN_SIZE, m_minGreen, m_maxGreen )
				&& inRange( egl, display, l_config, EGL10.EGL_BLUE_SIZE, m_minBlue, m_maxBlue )
				&& inRange( egl, display, l_config, EGL10.EGL_ALPHA_SIZE, m_minAlpha, m_maxAlpha )
				&& inRange( egl, display, l_config, EGL10.EGL_DEPTH_SIZE, m_minDepth, m_maxDepth ) )
			{
				return l_config;
			}
		}
		throw new IllegalArgumentException( "No config chosen" );
	}

	/**
	 * A failed attribute query counts as out of range, so that config is skipped.
	 */
	private static boolean inRange( EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int min, int max )
	{
		int[] l_value = new int[1];
		if( !egl.eglGetConfigAttrib( display, config, attribute, l_value ) )
		{
			return false;
		}
		return ( l_value[0] >= min && l_value[0] <= max );
	}
}
