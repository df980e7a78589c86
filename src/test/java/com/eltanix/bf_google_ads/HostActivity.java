/*
 * Gives the ad tests the app's main activity, with no splash screen resources.
 */
package com.eltanix.bf_google_ads;

import com.eltanix.android.gijoe.MainActivity;

/**
 * The launcher activity without its splash images, so no splash timer runs in the background
 * while the ad tests drive the main looper.
 */
public class HostActivity extends MainActivity
{
	@Override
	protected int[] getSplashScreenResources()
	{
		return null;
	}
}
