package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad listener: every callback does nothing unless overridden. */
public abstract class AdListener
{
	public void onAdClosed() {}
	public void onAdFailedToLoad(int _errorCode) {}
	public void onAdLoaded() {}
	public void onAdOpened() {}
}
