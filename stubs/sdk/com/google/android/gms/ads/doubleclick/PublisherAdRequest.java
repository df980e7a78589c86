package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' publisher ad request (an ad service, not rebuilt): the network
 * extras and the child-directed flag it was built with, readable by runs and tests.
 */
public final class PublisherAdRequest
{
	private final List<NetworkExtras> m_networkExtras;
	private final boolean m_childDirected;

	private PublisherAdRequest(Builder _builder)
	{
		m_networkExtras = Collections.unmodifiableList(new ArrayList<NetworkExtras>(_builder.m_networkExtras));
		m_childDirected = _builder.m_childDirected;
	}

	/**
	 * Returns all added extras as a list, same-class duplicates included; the real request keeps
	 * one per class and looks it up by class.
	 */
	public List<NetworkExtras> getNetworkExtras()
	{
		return m_networkExtras;
	}

	public boolean isChildDirected()
	{
		return m_childDirected;
	}

	public static final class Builder
	{
		private final List<NetworkExtras> m_networkExtras = new ArrayList<NetworkExtras>();
		private boolean m_childDirected = false;

		public Builder addNetworkExtras(NetworkExtras _extras)
		{
			m_networkExtras.add(_extras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean _childDirected)
		{
			m_childDirected = _childDirected;
			return this;
		}

		public PublisherAdRequest build()
		{
			return new PublisherAdRequest(this);
		}
	}
}
