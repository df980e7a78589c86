/*
 * Checks BannerAd inside a HostActivity: where its view is placed and how it is sized, which
 * requests it sends, and that hide, destroy and activity recreation add or remove the view.
 * shownBanner finds the ad view among the main view group's children. Work is posted to the main
 * looper, so each step is followed by idleMainLooper.
 */
package com.eltanix.bf_google_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest
{
	private BannerAd m_banner;
	private ActivityController<HostActivity> m_activity;

	@After
	public void tearDown()
	{
		// Ends the activity and removes the banner's lifecycle listener, so neither reaches later
		// tests.
		m_activity.pause().stop().destroy();
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_banner);
	}

	private static PublisherAdView shownBanner()
	{
		ViewGroup l_group = ApplicationContext.getMainViewGroup();
		for(int i = 0; i < l_group.getChildCount(); i++)
		{
			if(l_group.getChildAt(i) instanceof PublisherAdView)
			{
				return (PublisherAdView)l_group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void createShowTargetHideAndShowAgainAfterRecreate() throws Exception
	{
		// A position of 2 and the capitalized orientation "Portrait" are both refused with null.
		assertNull(BannerAd.createInstance("unit", false, 2, "portrait"));
		assertNull(BannerAd.createInstance("unit", false, 0, "Portrait"));
		// Native code creates the banner from nativeStart, before the activity's create event.
		m_banner = BannerAd.createInstance("unit", true, 1, "landscape");
		m_activity = Robolectric.buildActivity(HostActivity.class).setup();
		m_banner.show();
		ShadowLooper.idleMainLooper();
		PublisherAdView l_view = shownBanner();
		// Position 1 aligns the view to the parent's bottom.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)l_view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		// A phone in landscape gets the 480x32 banner.
		l_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The expected height is 32 dp times the screen density, cast down to whole pixels.
		assertEquals((int)(32 * l_view.getResources().getDisplayMetrics().density), l_view.getMeasuredHeight());
		// No targeting is set yet, so the first request carries no network extras.
		assertTrue(l_view.lastRequest().getNetworkExtras().isEmpty());

		m_banner.setTargetingParams(new String[] {"level"}, new String[] {"7"});
		ShadowLooper.idleMainLooper();
		PublisherAdRequest l_request = l_view.lastRequest();
		// Setting targeting reloads the ad with the keys and values in AdMobExtras, and the true
		// passed at creation marks the request child directed.
		assertEquals("7", ((AdMobExtras)l_request.getNetworkExtras().get(0)).getExtras().getString("level"));
		assertTrue(l_request.isChildDirected());

		// The posted removal waits for the banner's lock, held here by another thread.
		m_banner.hide();
		// The other thread holds the banner's monitor for 300 ms while the main looper runs the
		// removal; a view still attached at that point shows the removal waited for the lock.
		final CountDownLatch l_held = new CountDownLatch(1);
		final boolean[] l_offWhileHeld = new boolean[1];
		Thread l_other = new Thread(() -> {
			synchronized(m_banner)
			{
				l_held.countDown();
				try { Thread.sleep(300); } catch(InterruptedException e) { }
				l_offWhileHeld[0] = (l_view.getParent() == null);
			}
		});
		l_other.start();
		l_held.await();
		ShadowLooper.idleMainLooper();
		l_other.join();
		assertFalse(l_offWhileHeld[0]);
		assertNull(l_view.getParent());

		m_banner.show();
		ShadowLooper.idleMainLooper();
		// Recreating the activity puts a fresh view in place rather than the old one.
		m_activity.recreate();
		ShadowLooper.idleMainLooper();
		assertNotNull(shownBanner());
		assertNotSame(l_view, shownBanner());
	}

	@Test
	public void bannerMadeAfterTheActivityShowsAndHideThenDestroyTakesItOff()
	{
		m_activity = Robolectric.buildActivity(HostActivity.class).setup();
		// The banner is created after the activity is set up, unlike in the other tests.
		m_banner = BannerAd.createInstance("unit", false, 0, "portrait");
		m_banner.show();
		ShadowLooper.idleMainLooper();
		PublisherAdView l_view = shownBanner();
		assertNotNull(l_view.lastRequest());
		m_activity.pause().resume();

		m_banner.hide();
		m_banner.destroy();
		ShadowLooper.idleMainLooper();
		assertNull(l_view.getParent());
		// destroy also clears the view's last request.
		assertNull(l_view.lastRequest());
	}

	@Test
	public void destroyedBannerStaysOffThroughPauseResumeAndRecreate()
	{
		m_banner = BannerAd.createInstance("unit", false, 0, "portrait");
		m_activity = Robolectric.buildActivity(HostActivity.class).setup();
		m_banner.show();
		ShadowLooper.idleMainLooper();
		m_banner.destroy();
		ShadowLooper.idleMainLooper();
		assertNull(shownBanner());

		// Neither a pause and resume nor a recreate brings the destroyed banner back.
		m_activity.pause().resume();
		m_activity.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(shownBanner());
	}
}
