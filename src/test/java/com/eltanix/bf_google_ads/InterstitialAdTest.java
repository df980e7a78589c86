package com.eltanix.bf_google_ads;

import static org.junit.Assert.assertEquals;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.host.NativeCalls;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest
{
	private static final String[] NONE = new String[0];
	private static final int SUCCESS = 0, INVALID_STATE = 1, FAILURE = 2, TIMEOUT = 3, WILL_SHOW = 4;

	private InterstitialAd m_ad;
	private ActivityController<HostActivity> m_activity;

	@Before
	public void setUp()
	{
		NativeCalls.clear();
		PublisherInterstitialAd.clear();
	}

	@After
	public void tearDown()
	{
		m_activity.pause().stop().destroy();
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_ad);
	}

	/** Creates the ad as native code does at start, then the activity whose create event it gets. */
	private void start(boolean _autoCache)
	{
		m_ad = InterstitialAd.createInstance("unit", false, _autoCache);
		m_activity = Robolectric.buildActivity(HostActivity.class).setup();
		ShadowLooper.idleMainLooper();
	}

	private static int lastState()
	{
		Object[] l_args = NativeCalls.last("InterstitialAd.nativeInterstitialStateChanged");
		return (l_args == null) ? -1 : (Integer)l_args[0];
	}

	@Test
	public void showsFromCacheOrAfterLoadingAndRefusesASecondShowWhilePresenting()
	{
		start(true);
		assertEquals(1, PublisherInterstitialAd.loads());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		assertEquals(WILL_SHOW, lastState());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		assertEquals(INVALID_STATE, lastState());
		PublisherInterstitialAd.closeShownAd();
		assertEquals(SUCCESS, lastState());

		// Per-call targeting loads a new ad and shows it once loaded.
		m_ad.show(new String[] {"k"}, new String[] {"v"}, 5f);
		assertEquals(SUCCESS, lastState());
		ShadowLooper.idleMainLooper();
		assertEquals(WILL_SHOW, lastState());
		assertEquals(3, PublisherInterstitialAd.loads());
	}

	@Test
	public void timesOutWithoutTimeOrWhenTheLoadIsLate() throws Exception
	{
		start(false);
		m_ad.show(NONE, NONE, 0f);
		assertEquals(TIMEOUT, lastState());
		NativeCalls.clear();
		m_ad.show(NONE, NONE, 0.05f);
		long l_deadline = System.currentTimeMillis() + 5000;
		while(lastState() != TIMEOUT && System.currentTimeMillis() < l_deadline)
		{
			Thread.sleep(10);
		}
		assertEquals(TIMEOUT, lastState());
		// The late load only caches the ad; it is not shown after the timeout.
		ShadowLooper.idleMainLooper();
		assertEquals(TIMEOUT, lastState());
	}

	@Test
	public void autoCacheRetriesStopAtTheLimitAndAWaitingShowFails()
	{
		PublisherInterstitialAd.setNoFill(true);
		start(true);
		assertEquals(4, PublisherInterstitialAd.loads());
		assertEquals(-1, lastState());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		assertEquals(8, PublisherInterstitialAd.loads());
		assertEquals(FAILURE, lastState());
	}
}
