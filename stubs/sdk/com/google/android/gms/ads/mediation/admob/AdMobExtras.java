package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Stand-in for Google Mobile Ads' AdMob extras: the targeting bundle a request carries. */
public final class AdMobExtras implements NetworkExtras
{
	private final Bundle m_extras;

	public AdMobExtras(Bundle _extras)
	{
		m_extras = _extras;
	}

	public Bundle getExtras()
	{
		return m_extras;
	}
}
