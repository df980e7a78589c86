/*
 * Runs the game start inside Robolectric and prints a view tree plus the ordered native calls,
 * asserting nothing beyond the game view appearing. It borrows StartTest's wait helper, which does
 * the real-time waiting.
 */
package com.eltanix.android.gijoe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.eltanix.host.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start program (not a test): does the host's part only. It launches MainActivity, lets the
 * splash images run out, idles the main looper, and prints the screen and the engine's calls.
 * Run: mvn -B test -Dtest=RunGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame
{
    @Test
    public void run() throws Exception
    {
        // Sends android.util.Log output, including BFSDebug lines, to standard output.
        ShadowLog.stream = System.out;
        // NativeCalls is static, so clearing it keeps calls from earlier runs out of the printed
        // list.
        NativeCalls.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks for up to five real seconds until a BFSGLEngineView is the layout's first child.
        StartTest.waitForFirstChild(com.eltanix.bf_core.opengl.BFSGLEngineView.class);
        // Idles once more so work posted after the game view appeared also runs before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Screen");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== The engine was told");
        for(String name : NativeCalls.names())
        {
            System.out.println("  " + name);
        }
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level and marking any view that
     * is INVISIBLE or GONE as hidden.
     */
    private static void print(View view, String indent)
    {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
