// Stand-in for the Facebook SDK's AppEventsLogger (an analytics service): counts app activations
// per app id in memory.
package com.facebook;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppEventsLogger
{
	private static final Map<String, Integer> s_activations = new HashMap<String, Integer>();

	public static synchronized void activateApp(Context context, String applicationId)
	{
		s_activations.put(applicationId, activations(applicationId) + 1);
	}

	/** For runs and tests: how many activations were logged for that app id. */
	public static synchronized int activations(String applicationId)
	{
		Integer count = s_activations.get(applicationId);
		return count == null ? 0 : count;
	}
}
