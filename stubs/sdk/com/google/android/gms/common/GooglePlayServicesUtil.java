package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check (a device service, not rebuilt): SUCCESS
 * only when the services package is installed on the device.
 */
public final class GooglePlayServicesUtil
{
	private static final String SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context _context)
	{
		try
		{
			// Checks only that the package is installed; the real check also reports outdated,
			// disabled or invalid services.
			_context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
