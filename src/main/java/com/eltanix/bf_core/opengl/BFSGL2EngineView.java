/*
 * Sets up a GLSurfaceView subclass that draws the given engine through an OpenGL ES 2.0 context.
 * Like the 1.x view, it sets the format, installs the context factory and config chooser, and only
 * then calls setRenderer, because GLSurfaceView rejects a chooser or factory set after the
 * renderer. It also sets the chooser's context level to 2, so config selection and context
 * creation both use version 2.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class BFSGL2EngineView extends BFSGLEngineView
{
	
	public BFSGL2EngineView(Context context, boolean isTranslucent, boolean depth, BFSEngine p_engine)
	{
		super( context, p_engine );

		if( isTranslucent )
		{
			// Translucency needs both this holder format and an alpha size requested from the
			// chooser below.
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		setEGLContextFactory(new ContextFactory());    

		if( isTranslucent )
		{
			BFSEGLConfigChooser l_configChooser = new BFSEGLConfigChooser();
			l_configChooser.setRedSize( 4, 8 );
			l_configChooser.setGreenSize( 4, 8 );
			l_configChooser.setBlueSize( 4, 8 );
			l_configChooser.setAlphaSize( 4, 8 );
			// With depth requested the arguments become 16 and 24; without it both are 0.
			l_configChooser.setDepthSize( ( depth == true ? 16 : 0 ), ( depth == true ? 24 : 0 ) );
			// This is set in both branches, matching the version 2 that the factory's attribute
			// list asks for.
			l_configChooser.setContextLevel( 2 );
			setEGLConfigChooser( l_configChooser );
		}
		else
		{
			BFSEGLConfigChooser l_configChooser = new BFSEGLConfigChooser();
			l_configChooser.setRedSize( 4, 5 );
			l_configChooser.setGreenSize( 4, 6 );
			l_configChooser.setBlueSize( 4, 5 );
			l_configChooser.setDepthSize( ( depth == true ? 16 : 0 ), ( depth == true ? 24 : 0 ) );
			l_configChooser.setContextLevel( 2 );
			setEGLConfigChooser( l_configChooser );
		}
		
		setRenderer(p_engine);
		
	}
	
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in EGL10
        
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
        {
            BFSDebug.i( "BFSGL2EngineView: Creating OpenGL ES 2.0 context" );
            checkEglError("Before eglCreateContext", egl);
            // Key/value pairs ended by EGL_NONE: the client version attribute set to 2.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context )
        {
        	BFSDebug.i( "BFSGL1EngineView: Destroying context" );
            // Releases the context that createContext made for this display.
            egl.eglDestroyContext(display, context);
        }
    }

}
