/*
 * Checks the start sequence of MainActivity. Creation must call nativeStart and the launch hook
 * and show the first splash image. The same ImageView must then show the second image and leave
 * for the GL2 game view. Engine initialization must be called with true. waitForFirstChild is
 * shared with RunGame and LifecycleTest because the splash delay runs on the real clock, which
 * looper idling alone cannot advance.
 */
package com.eltanix.android.gijoe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.host.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /** Idles the main looper until the layout's first child is of that type (the splash timer runs in real time). */
    public static ViewGroup waitForFirstChild(Class<?> type) throws InterruptedException
    {
        // Five seconds is far more than the two 1000 ms splash images need.
        long deadline = System.currentTimeMillis() + 5000;
        // The layout is read once, so the activity's view group must not change during the wait.
        ViewGroup layout = ApplicationContext.getMainViewGroup();
        while(System.currentTimeMillis() < deadline)
        {
            // Each idle runs whatever is due on the main looper; the 20 ms sleep then lets real
            // time move toward the next splash tick.
            shadowOf(Looper.getMainLooper()).idle();
            if(layout.getChildCount() > 0 && type.isInstance(layout.getChildAt(0)))
            {
                return layout;
            }
            Thread.sleep(20);
        }
        // An AssertionError fails the calling test with the type that never appeared.
        throw new AssertionError("layout never showed " + type.getSimpleName());
    }

    @Before
    public void clear()
    {
        // NativeCalls is static and shared across tests, so each test starts from an empty record.
        NativeCalls.clear();
    }

    @Test
    public void showsEachSplashThenTheGameView() throws Exception
    {
        // create alone already starts the native side, fires the launch hook and shows the first
        // splash.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertNotNull(NativeCalls.last("NativeBridge.nativeStart"));
        assertNotNull(NativeCalls.last("Application.onApplicationLaunch"));
        ImageView splash = (ImageView) ApplicationContext.getMainViewGroup().getChildAt(0);
        assertEquals(R.drawable.splash_first, shadowOf(splash.getDrawable()).getCreatedFromResId());

        // The later lifecycle steps must come before the wait, or the splash timer would not run.
        controller.start().resume().visible();
        ViewGroup layout = waitForFirstChild(BFSGL2EngineView.class);
        // The last image shown before the game started, and then the splash is gone.
        assertEquals(R.drawable.splash_second, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertNull(splash.getParent());
        assertEquals(1, layout.getChildCount());
        // The single argument is the value of MainActivity.useOpenGLESv2.
        assertArrayEquals(new Object[] { true }, NativeCalls.last("BFSEngine.nativeInitialize"));
    }

    @Test
    public void splashTicksQueuedWhileTheMainThreadIsBusyStillStartTheGame() throws Exception
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sleeping without idling lets both 1000 ms ticks fall due (2 × 1000 < 2300), so one idle
        // must still get all the way to the game view.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationContext.getMainViewGroup().getChildAt(0) instanceof BFSGL2EngineView);
    }
}
