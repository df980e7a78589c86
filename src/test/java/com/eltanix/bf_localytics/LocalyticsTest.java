/*
 * Drives the Localytics wrapper through the lifecycle and checks the uploads that the
 * LocalyticsSession stub records. An event and a screen tagged before the activity resumes and the
 * session starts are dropped. Dimensions set before startSession go with the open, while later
 * events and screens are held until onActivityPause closes the session and uploads them.
 */
package com.eltanix.bf_localytics;

import static org.junit.Assert.assertEquals;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.localytics.android.LocalyticsSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalyticsTest
{
	private Localytics m_localytics;

	@Before
	public void setUp()
	{
		LocalyticsSession.clear();
	}

	@After
	public void tearDown()
	{
		// Unregisters the wrapper so lifecycle calls in later tests no longer reach it.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_localytics);
	}

	@Test
	public void dropsEventsBeforeStartAppliesDimensionsAndPauseClosesAndUploads()
	{
		LifecycleProvider l_lifecycle = ApplicationContext.getLifecycleProvider();
		m_localytics = Localytics.getInstance("key", false);
		m_localytics.tagEvent("early", new String[0], new String[0], 1);
		m_localytics.tagScreen("early");
		l_lifecycle.onActivityResume();
		m_localytics.setCustomDimensions(new String[] {"d1"});
		m_localytics.startSession();
		m_localytics.tagEvent("buy", new String[] {"item"}, new String[] {"sword"}, 5);
		m_localytics.tagScreen("shop");
		// Only the open is uploaded before the pause.
		assertEquals(Arrays.asList("open [d1]"), LocalyticsSession.uploaded());
		l_lifecycle.onActivityPause();
		assertEquals(Arrays.asList("open [d1]", "event buy {item=sword} [d1] 5", "screen shop", "close [d1]"),
				LocalyticsSession.uploaded());
	}
}
