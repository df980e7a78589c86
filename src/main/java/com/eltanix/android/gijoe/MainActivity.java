/*
 * Configures the shared engine activity for this game through overridden hooks; StartTest checks
 * the resulting start.
 */
package com.eltanix.android.gijoe;

import com.eltanix.bf_core.application.BFSEngineActivity;

/**
 * The launcher: an OpenGL ES 2 game with a depth buffer, after two splash images.
 */
public class MainActivity extends BFSEngineActivity
{
    @Override
    public boolean useOpenGLESv2()
    {
        return true;
    }

    @Override
    public boolean useDepthBuffer()
    {
        return true;
    }

    @Override
    protected int[] getSplashScreenResources()
    {
        // StartTest expects this order: splash_first shows first and splash_second is the last
        // image before the game view replaces it.
        return new int[] { R.drawable.splash_first, R.drawable.splash_second };
    }

    @Override
    protected int getSplashScreenDelayInMillis()
    {
        // StartTest sleeps 2300 ms, so both 1000 ms images run out before it idles once.
        return 1000;
    }
}
