// Stand-in for the Facebook SDK's Settings: nothing to set up for the stand-in.
package com.facebook;

import android.content.Context;

public class Settings
{
	public static void sdkInitialize(Context context)
	{
	}
}
