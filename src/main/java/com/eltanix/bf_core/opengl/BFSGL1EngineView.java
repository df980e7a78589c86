/*
 * Sets up a GLSurfaceView subclass that draws the given engine through an OpenGL ES 1.x context.
 * The constructor sets the surface format, then installs a context factory and a config chooser,
 * and calls setRenderer last. GLSurfaceView requires the factory and chooser to be set before the
 * renderer.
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

public class BFSGL1EngineView extends BFSGLEngineView
{
	
	public BFSGL1EngineView(Context context, boolean isTranslucent, boolean depth, BFSEngine p_engine)
	{
		super( context, p_engine );

		// A translucent holder format lets content behind the view show through wherever the
		// frame's alpha is below one.
		if( isTranslucent )
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		setEGLContextFactory(new ContextFactory());    

		if( isTranslucent )
		{
			// The translucent branch sets an alpha size on the chooser. The opaque branch below
			// sets none and uses smaller second values for the colour channels.
			BFSEGLConfigChooser l_configChooser = new BFSEGLConfigChooser();
			l_configChooser.setRedSize( 4, 8 );
			l_configChooser.setGreenSize( 4, 8 );
			l_configChooser.setBlueSize( 4, 8 );
			l_configChooser.setAlphaSize( 4, 8 );
			// Without depth both depth arguments are 0; with depth they are 16 and 24.
			l_configChooser.setDepthSize( ( depth == true ? 16 : 0 ), ( depth == true ? 24 : 0 ) );
			setEGLConfigChooser( l_configChooser );
		}
		else
		{
			BFSEGLConfigChooser l_configChooser = new BFSEGLConfigChooser();
			l_configChooser.setRedSize( 4, 5 );
			l_configChooser.setGreenSize( 4, 6 );
			l_configChooser.setBlueSize( 4, 5 );
			l_configChooser.setDepthSize( ( depth == true ? 16 : 0 ), ( depth == true ? 24 : 0 ) );
			setEGLConfigChooser( l_configChooser );
		}
		
		setRenderer(p_engine);
		
	}
	
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * EGL attribute key for the client API version. EGL10 has no constant for it, so it is
         * written out here.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            BFSDebug.i( "BFSGL1EngineView: Creating OpenGL ES 1.x context" );
            checkEglError("Before eglCreateContext", egl);
            // The attribute list is key/value pairs ended by EGL_NONE, so this asks for client
            // version 1.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,
                EGLContext context) {
        	BFSDebug.i( "BFSGL1EngineView: Destroying context" );
            // Called by GLSurfaceView when the surface's context is torn down, which pairs it with
            // createContext above.
            egl.eglDestroyContext(display, context);
        }
    }

}
