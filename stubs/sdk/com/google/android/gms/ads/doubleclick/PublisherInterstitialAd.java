package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads' publisher interstitial (an ad service, not rebuilt). loadAd
 * answers onAdLoaded, or onAdFailedToLoad while a run or test said there is no fill (setNoFill),
 * later on the main looper. show() of a loaded ad answers onAdOpened; the ad stays up until a run
 * or test closes it (closeShownAd), which answers onAdClosed. loads() counts the loads.
 */
public class PublisherInterstitialAd
{
	private static final int ERROR_CODE_NO_FILL = 3;

	private static boolean m_noFill = false;
	private static int m_loads = 0;
	private static PublisherInterstitialAd m_shown = null;

	private AdListener m_listener = null;
	private String m_adUnitId = null;
	private boolean m_loaded = false;

	public PublisherInterstitialAd(Context _context)
	{
	}

	public void setAdListener(AdListener _listener)
	{
		m_listener = _listener;
	}

	public void setAdUnitId(String _adUnitId)
	{
		m_adUnitId = _adUnitId;
	}

	/**
	 * Needs no ad unit id, unlike the real interstitial, which throws when none was set before
	 * loading; here the listener must be set first, as the posted callback calls it without a null
	 * check.
	 */
	public void loadAd(PublisherAdRequest _request)
	{
		final boolean l_fill;
		synchronized(PublisherInterstitialAd.class)
		{
			m_loads++;
			l_fill = (m_noFill == false);
		}
		System.out.println("[ads] interstitial " + m_adUnitId + " load: " + (l_fill ? "filled" : "no fill"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				m_loaded = l_fill;
				if(l_fill)
				{
					m_listener.onAdLoaded();
				}
				else
				{
					m_listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/** Shows the loaded ad, which is used up; does nothing when none is loaded. */
	public void show()
	{
		if(m_loaded)
		{
			m_loaded = false;
			synchronized(PublisherInterstitialAd.class)
			{
				m_shown = this;
			}
			System.out.println("[ads] interstitial " + m_adUnitId + " shown");
			m_listener.onAdOpened();
		}
	}

	/** For runs and tests: whether loads find no ad from now on. */
	public static synchronized void setNoFill(boolean _noFill)
	{
		m_noFill = _noFill;
	}

	/** For runs and tests: the number of loads since clear(). */
	public static synchronized int loads()
	{
		return m_loads;
	}

	/** For runs and tests: the user closes the interstitial that is up, if any. */
	public static void closeShownAd()
	{
		PublisherInterstitialAd l_shown;
		synchronized(PublisherInterstitialAd.class)
		{
			l_shown = m_shown;
			m_shown = null;
		}
		if(l_shown != null)
		{
			l_shown.m_listener.onAdClosed();
		}
	}

	/** For runs and tests: fill again, no load counted, no ad up. */
	public static synchronized void clear()
	{
		m_noFill = false;
		m_loads = 0;
		m_shown = null;
	}
}
