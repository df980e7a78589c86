package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google Mobile Ads' publisher banner view (an ad service, not rebuilt): a view of the
 * first ad size that draws a plain solid placeholder once an ad was requested. It keeps the last
 * request (lastRequest(), for runs and tests) and whether it is paused or destroyed.
 */
public class PublisherAdView extends View
{
	private AdSize[] m_adSizes = new AdSize[] { AdSize.BANNER };
	private String m_adUnitId = null;
	private PublisherAdRequest m_lastRequest = null;
	private boolean m_paused = false;
	private boolean m_destroyed = false;

	public PublisherAdView(Context _context)
	{
		super(_context);
	}

	public void setAdSizes(AdSize... _adSizes)
	{
		m_adSizes = _adSizes;
	}

	public void setAdUnitId(String _adUnitId)
	{
		m_adUnitId = _adUnitId;
	}

	/**
	 * Fetches nothing and calls no listener; the real view throws when the ad size or unit id was
	 * not set first, while this one just records the request.
	 */
	public void loadAd(PublisherAdRequest _request)
	{
		m_lastRequest = _request;
		System.out.println("[ads] banner " + m_adUnitId + " requested an ad");
		invalidate();
	}

	public void pause()
	{
		m_paused = true;
	}

	public void resume()
	{
		m_paused = false;
	}

	public void destroy()
	{
		m_destroyed = true;
		m_lastRequest = null;
	}

	/** For runs and tests: the last request loaded, or null. */
	public PublisherAdRequest lastRequest()
	{
		return m_lastRequest;
	}

	@Override
	protected void onMeasure(int _widthSpec, int _heightSpec)
	{
		float l_density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(m_adSizes[0].getWidth() * l_density), _widthSpec),
				resolveSize((int)(m_adSizes[0].getHeight() * l_density), _heightSpec));
	}

	@Override
	protected void onDraw(Canvas _canvas)
	{
		if(m_lastRequest != null && m_paused == false && m_destroyed == false)
		{
			_canvas.drawColor(Color.DKGRAY);
		}
	}
}
