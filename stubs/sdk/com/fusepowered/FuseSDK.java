package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Fuse ad SDK's FuseSDK (an ad service, not rebuilt). It holds one session and
 * its listener. A preload loads the zone's ad; showing a loaded ad plays it at once: the listener
 * gets rewardedAdCompleteWithObject when a run or test set a reward for that zone
 * (setRewardForZone), then adWillClose. Callbacks come later on the main looper.
 */
public class FuseSDK
{
	private static final Set<String> m_loadedZones = new HashSet<String>();
	private static final Map<String, Float> m_rewards = new HashMap<String, Float>();
	private static FuseSDKListener m_listener = null;

	public static synchronized void startSession(String _apiKey, Activity _activity, final FuseSDKListener _listener, HashMap<String, String> _options)
	{
		m_listener = _listener;
		System.out.println("[fuse] session started for " + _apiKey);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				_listener.sessionStartReceived();
			}
		});
	}

	public static synchronized void pauseSession()
	{
		System.out.println("[fuse] session paused");
	}

	public static synchronized void resumeSession(Activity _activity)
	{
		System.out.println("[fuse] session resumed");
	}

	public static synchronized void endSession()
	{
		m_listener = null;
	}

	public static synchronized boolean isAdAvailableForZoneID(String _zoneId)
	{
		return m_loadedZones.contains(_zoneId);
	}

	public static synchronized void preloadAdForZoneID(String _zoneId)
	{
		m_loadedZones.add(_zoneId);
	}

	/** Plays the zone's loaded ad, which is used up. Without a session or a loaded ad, nothing shows. */
	public static synchronized void showAdForZoneID(String _zoneId, HashMap<String, String> _options)
	{
		final FuseSDKListener l_listener = m_listener;
		if(l_listener == null || m_loadedZones.remove(_zoneId) == false)
		{
			System.out.println("[fuse] no ad shown for zone " + _zoneId);
			return;
		}
		final Float l_reward = m_rewards.get(_zoneId);
		System.out.println("[fuse] ad shown for zone " + _zoneId + ", reward " + l_reward);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override public void run()
			{
				if(l_reward != null)
				{
					RewardedInfo l_info = new RewardedInfo();
					l_info.rewardAmount = l_reward;
					l_listener.rewardedAdCompleteWithObject(l_info);
				}
				l_listener.adWillClose();
			}
		});
	}

	/** For runs and tests: the reward a played ad of that zone grants; null for none. */
	public static synchronized void setRewardForZone(String _zoneId, Float _reward)
	{
		m_rewards.put(_zoneId, _reward);
	}

	/** For runs and tests: forgets the session, loaded ads and rewards. */
	public static synchronized void clear()
	{
		m_loadedZones.clear();
		m_rewards.clear();
		m_listener = null;
	}
}
