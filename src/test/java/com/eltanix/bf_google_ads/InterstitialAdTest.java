/*
 * Checks how InterstitialAd loads, caches, shows and times out, reading each outcome as the state
 * code last sent to nativeInterstitialStateChanged. The load, its retries and the timeout share
 * the ad's monitor with show(), so the tests hold that monitor to pin down the order of events.
 */
package com.eltanix.bf_google_ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.host.NativeCalls;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.concurrent.CountDownLatch;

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
	/**
	 * These are the state codes expected as the first argument of the native state callback;
	 * lastState gives -1 when none has been sent.
	 */
	private static final int SUCCESS = 0, INVALID_STATE = 1, FAILURE = 2, TIMEOUT = 3, WILL_SHOW = 4;

	private InterstitialAd m_ad;
	private ActivityController<HostActivity> m_activity;

	@Before
	public void setUp()
	{
		NativeCalls.clear();
		// Both keep static records, cleared here so counts of loads and calls start at zero.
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
		// With auto caching, one load happens at start.
		assertEquals(1, PublisherInterstitialAd.loads());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		assertEquals(WILL_SHOW, lastState());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		// A second show while the first ad is on screen answers INVALID_STATE, and closing the ad
		// answers SUCCESS.
		assertEquals(INVALID_STATE, lastState());
		PublisherInterstitialAd.closeShownAd();
		assertEquals(SUCCESS, lastState());

		// Per-call targeting loads a new ad and shows it once loaded.
		m_ad.show(new String[] {"k"}, new String[] {"v"}, 5f);
		// Until the looper runs the targeted load, the state is still SUCCESS from the close.
		assertEquals(SUCCESS, lastState());
		ShadowLooper.idleMainLooper();
		assertEquals(WILL_SHOW, lastState());
		assertEquals(3, PublisherInterstitialAd.loads());
	}

	@Test
	public void timesOutWithoutTimeOrWhenTheLoadIsLate() throws Exception
	{
		start(false);
		// With zero time to wait and nothing cached, show times out at once.
		m_ad.show(NONE, NONE, 0f);
		assertEquals(TIMEOUT, lastState());
		NativeCalls.clear();
		// The timeout waits for the ad's lock, which the load callbacks and show() also take.
		synchronized(m_ad)
		{
			// Holding the monitor keeps the 0.05 s timeout from reporting, even 300 ms later.
			m_ad.show(NONE, NONE, 0.05f);
			Thread.sleep(300);
			assertEquals(-1, lastState());
		}
		awaitTimeout();
		// The late load only caches the ad; it is not shown after the timeout.
		ShadowLooper.idleMainLooper();
		assertEquals(TIMEOUT, lastState());
	}

	@Test
	public void autoCacheRetriesStopAtTheLimitAndAWaitingShowFails() throws Exception
	{
		PublisherInterstitialAd.setNoFill(true);
		start(true);
		// With no fill, the start load is retried until four loads in all, and no state is
		// reported because nothing is waiting to show.
		assertEquals(4, PublisherInterstitialAd.loads());
		assertEquals(-1, lastState());
		m_ad.show(NONE, NONE, 5f);
		ShadowLooper.idleMainLooper();
		// A waiting show starts four more loads, 8 in all, and answers FAILURE when they run out.
		assertEquals(8, PublisherInterstitialAd.loads());
		assertEquals(FAILURE, lastState());

		// A retried load keeps the waiting show's timeout running.
		m_ad.show(NONE, NONE, 0.05f);
		// Running two single tasks gives exactly one more load, 9 in all, before the timeout is
		// awaited.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(9, PublisherInterstitialAd.loads());
		awaitTimeout();
		ShadowLooper.idleMainLooper();
		assertEquals(TIMEOUT, lastState());
	}

	@Test
	public void theLoadPostedToTheMainThreadWaitsForTheAdsLock() throws Exception
	{
		start(false);
		final CountDownLatch l_held = new CountDownLatch(1);
		final int[] l_loadsWhileHeld = new int[1];
		// The other thread takes the monitor and calls show inside it; the load that show posts
		// cannot run on the main looper until the monitor is released, so no load happens during
		// the 300 ms hold.
		Thread l_other = new Thread(() -> {
			synchronized(m_ad)
			{
				m_ad.show(NONE, NONE, 5f);
				l_held.countDown();
				try { Thread.sleep(300); } catch(InterruptedException e) { }
				l_loadsWhileHeld[0] = PublisherInterstitialAd.loads();
			}
		});
		l_other.start();
		l_held.await();
		ShadowLooper.idleMainLooper();
		l_other.join();
		assertEquals(0, l_loadsWhileHeld[0]);
		assertEquals(WILL_SHOW, lastState());
	}

	private static void awaitTimeout() throws InterruptedException
	{
		long l_deadline = System.currentTimeMillis() + 5000;
		// The loop only sleeps and never idles the main looper, so TIMEOUT must come from the
		// timeout's own thread; it gives up after 5 seconds.
		while(lastState() != TIMEOUT && System.currentTimeMillis() < l_deadline)
		{
			Thread.sleep(10);
		}
		assertEquals(TIMEOUT, lastState());
	}
}
