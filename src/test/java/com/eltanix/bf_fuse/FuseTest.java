/*
 * Checks the Fuse wrapper's rewarded-video flow against FuseSDK, whose static state is cleared
 * before each test, reading results from the native callbacks.
 */
package com.eltanix.bf_fuse;

import static org.junit.Assert.assertArrayEquals;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.host.NativeCalls;
import com.fusepowered.FuseSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FuseTest
{
	private Fuse m_fuse;

	@Before
	public void setUp()
	{
		NativeCalls.clear();
		FuseSDK.clear();
	}

	@After
	public void tearDown()
	{
		// Removing the listener keeps this instance from getting lifecycle events in later tests.
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(m_fuse);
	}

	@Test
	public void preloadsWhenUnavailableAndReportsRewardOrCancel()
	{
		m_fuse = new Fuse("key");
		// The first check finds nothing ready and answers false, which also starts a preload, so
		// the second check answers true.
		m_fuse.checkForAvailableIncentivizedVideoAds(1, "video");
		assertArrayEquals(new Object[] {1L, false}, NativeCalls.last("Fuse.nativeBooleanResult"));
		m_fuse.checkForAvailableIncentivizedVideoAds(2, "video");
		assertArrayEquals(new Object[] {2L, true}, NativeCalls.last("Fuse.nativeBooleanResult"));

		// A zone with a reward answers Success with that amount once the main looper runs; a zone
		// without one answers Cancelled with 0.
		FuseSDK.setRewardForZone("video", 25f);
		m_fuse.showIncentivizedVideoAd(3, "video");
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new Object[] {3L, Fuse.JavaResult_Success, 25f}, NativeCalls.last("Fuse.nativeFloatCallback"));

		m_fuse.checkForAvailableIncentivizedVideoAds(4, "plain");
		m_fuse.showIncentivizedVideoAd(5, "plain");
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new Object[] {5L, Fuse.JavaResult_Cancelled, 0f}, NativeCalls.last("Fuse.nativeFloatCallback"));
	}
}
