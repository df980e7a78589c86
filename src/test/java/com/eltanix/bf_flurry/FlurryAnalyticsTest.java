/*
 * Checks which calls FlurryAnalytics forwards to FlurryAgent as the shared lifecycle provider
 * reports activity starts and pauses, reading them back from FlurryAgent.received().
 */
package com.eltanix.bf_flurry;

import static org.junit.Assert.assertEquals;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlurryAnalyticsTest
{
	private FlurryAnalytics m_flurry;

	@Before
	public void setUp()
	{
		FlurryAgent.clear();
	}

	@After
	public void tearDown()
	{
		// The instance listens to the shared lifecycle provider; removing it stops it from
		// reacting to lifecycle events in later tests.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_flurry);
	}

	@Test
	public void sendsOnlyWhileStartedAndPauseEndsAndStartReopensTheSession()
	{
		LifecycleProvider l_lifecycle = ApplicationContext.getLifecycleProvider();
		m_flurry = FlurryAnalytics.getInstance("key", true);
		// This event is logged before any start, so it is dropped and never appears in the
		// expected list.
		m_flurry.logEvent("early", new String[0], new String[0]);
		l_lifecycle.onActivityStart(false);
		m_flurry.startSession();
		m_flurry.logEvent("level", new String[] {"n"}, new String[] {"3"});
		m_flurry.logError("e1", "boom");
		// The pause ends the session and the next start reopens it, because startSession had been
		// called; after stopSession the error is lost and a further start opens nothing.
		l_lifecycle.onActivityPause();
		l_lifecycle.onActivityStart(false);
		m_flurry.stopSession();
		m_flurry.logError("late", "lost");
		l_lifecycle.onActivityStart(false);
		assertEquals(Arrays.asList("start key (open sessions: 1)", "log true", "event level {n=3}", "error e1: boom []",
				"end (open sessions: 0)", "start key (open sessions: 1)", "log true", "end (open sessions: 0)"),
				FlurryAgent.received());
	}
}
