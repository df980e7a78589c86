/*
 * Checks that LifecycleProvider sends activity events to registered listeners in lifecycle order
 * and also fires the jni.Application native hooks. It also checks that BFSEngine receives suspend,
 * resume, focus, key and renderer calls, and that a recreated activity reuses the engine's game
 * view. A listener records each callback as a string so the order can be compared exactly.
 * NativeCalls records native calls by name and arguments.
 */
package com.eltanix.bf_core.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.eltanix.android.gijoe.MainActivity;
import com.eltanix.android.gijoe.StartTest;
import com.eltanix.bf_core.opengl.BFSGLEngineView;
import com.eltanix.host.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    private final List<String> m_events = new ArrayList<String>();
    /**
     * Records each callback as a string, including the URL and the focus flag.
     */
    private final LifecycleListener m_listener = new LifecycleListener()
    {
        @Override public void onHandleUrl(String url) { m_events.add("url " + url); }
        @Override public void onApplicationLaunch() { m_events.add("launch"); }
        @Override public void onActivityCreate() { m_events.add("create"); }
        @Override public void onActivityStart() { m_events.add("start"); }
        @Override public void onActivityResume() { m_events.add("resume"); }
        @Override public void onActivityPause() { m_events.add("pause"); }
        @Override public void onActivityStop() { m_events.add("stop"); }
        @Override public void onActivityWindowFocusChanged(boolean hasFocus) { m_events.add("focus " + hasFocus); }
    };

    @Before
    public void setUp()
    {
        NativeCalls.clear();
        // The provider is static and outlives each test, so the listener is added here and removed
        // in tearDown.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(m_listener);
    }

    @After
    public void tearDown()
    {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_listener);
    }

    @Test
    public void eventsReachListenersInOrderThenTheNativeHooks() throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=2"));
        // The ACTION_VIEW intent's data is the URL that should reach onHandleUrl.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // launch comes after create and the URL after resume, so URL handling happens once the
        // activity is running.
        assertEquals(Arrays.asList("create", "launch", "start", "resume", "url game://open?level=2"), m_events);
        assertArrayEquals(new Object[] { "game://open?level=2" }, NativeCalls.last("Application.onHandleUrl"));
        // A splash was showing at start: no foreground entry yet.
        assertNull(NativeCalls.last("Application.onApplicationEnterForeground"));

        // Waiting for the game view first means the engine exists when pause and stop are checked.
        StartTest.waitForFirstChild(BFSGLEngineView.class);
        controller.pause().stop();
        assertNotNull(NativeCalls.last("BFSEngine.nativeSuspend"));
        assertNotNull(NativeCalls.last("Application.onApplicationExitForeground"));

        // Restart and resume now enter the foreground, because no splash is showing this time.
        controller.restart().resume();
        assertNotNull(NativeCalls.last("Application.onApplicationEnterForeground"));
        assertNotNull(NativeCalls.last("BFSEngine.nativeResume"));

        // Gaining focus reaches both the engine and the become-active hook; losing it calls the
        // resign-active hook.
        controller.windowFocusChanged(true);
        assertArrayEquals(new Object[] { true }, NativeCalls.last("BFSEngine.nativeWindowFocusChanged"));
        assertNotNull(NativeCalls.last("Application.onApplicationBecomeActive"));
        controller.windowFocusChanged(false);
        assertNotNull(NativeCalls.last("Application.onApplicationResignActive"));

        // A recreated activity reuses the engine's view: no splash, no second launch.
        m_events.clear();
        // The first activity is destroyed before the second is built, so the view has been freed
        // for the new layout.
        controller.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(m_events.contains("launch"));
        // The engine's one view moves into the new layout, with no splash in front of it.
        assertSame(BFSEngineApplication.getEngine().getGameView(), ApplicationContext.getMainViewGroup().getChildAt(0));
        assertSame(second.get(), ApplicationContext.getMainActivityInstance());
    }

    @Test
    public void keysAndRendererCallbacksReachTheEngine()
    {
        // Only create is needed for key handling.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(5, 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0)));
        // MENU down at event time 5 arrives as action 0, key 1, time 5; BACK up at time 7 arrives
        // as 1, 0, 7.
        assertArrayEquals(new Object[] { 0, 1, 5L }, NativeCalls.last("BFSEngine.nativeKeyEvent"));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(7, 7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)));
        assertArrayEquals(new Object[] { 1, 0, 7L }, NativeCalls.last("BFSEngine.nativeKeyEvent"));

        NativeCalls.clear();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(9, 9, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        // Keys other than MENU and BACK are not forwarded to the engine.
        assertNull(NativeCalls.last("BFSEngine.nativeKeyEvent"));

        BFSEngine engine = BFSEngineApplication.getEngine();
        // The renderer callbacks ignore their GL arguments, so nulls are enough here.
        engine.onSurfaceCreated(null, null);
        engine.onSurfaceChanged(null, 800, 480);
        engine.onDrawFrame(null);
        // The record was cleared before the ignored A key, so exactly these three calls must
        // appear, in this order.
        assertEquals(Arrays.asList("BFSEngine.nativeSurfaceCreated", "BFSEngine.nativeSurfaceChanged", "BFSEngine.nativeDrawFrame"), NativeCalls.names());
        assertArrayEquals(new Object[] { 800, 480 }, NativeCalls.last("BFSEngine.nativeSurfaceChanged"));
    }
}
