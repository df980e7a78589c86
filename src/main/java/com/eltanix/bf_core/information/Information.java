/*
 * Answers device questions from the application's resources, so it works only after
 * ApplicationContext has the application.
 */
package com.eltanix.bf_core.information;

import android.content.res.Configuration;

import com.eltanix.bf_core.application.ApplicationContext;

public class Information
{
	/**
	 * A tablet is a device whose screen is large or bigger.
	 */
	public static boolean isTabletDevice()
	{
		// The mask keeps only the size bits; the size constants rise with size, so xlarge screens
		// also count.
		int l_size = ApplicationContext.getMainApplicationInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return (l_size >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
}
