/*
 * Robolectric runs this instead of InterstitialAd's own.
 */
package com.eltanix.host;

import com.eltanix.bf_google_ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for InterstitialAd's native callback (see NativeCalls). */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd
{
	@Implementation
	protected void nativeInterstitialStateChanged(int _status) { NativeCalls.record("InterstitialAd.nativeInterstitialStateChanged", _status); }
}
