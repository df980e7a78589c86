/*
 * Static wrappers that send the engine's log lines to android.util.Log under a single filterable
 * tag. The one-letter names match the Log levels info, debug, warn and error. The overloads that
 * take a Throwable also log its stack trace.
 */
package com.eltanix.bf_core.debug;

import android.util.Log;

/**
 * The engine's Java log: every line goes to android.util.Log under one tag.
 */
public class BFSDebug
{
	private static final String TAG = "BFSEngine";

	public static void i(String _message)
	{
		Log.i(TAG, _message);
	}

	public static void i(String _message, Throwable _throwable)
	{
		Log.i(TAG, _message, _throwable);
	}

	public static void d(String _message)
	{
		Log.d(TAG, _message);
	}

	public static void w(String _message)
	{
		Log.w(TAG, _message);
	}

	public static void e(String _message)
	{
		Log.e(TAG, _message);
	}

	public static void e(String _message, Throwable _throwable)
	{
		Log.e(TAG, _message, _throwable);
	}
}
