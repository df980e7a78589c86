/*
 * The static block runs on the class's first use, before nativeStart can run.
 */
package com.eltanix.bf_core.jni;

/**
 * Entry into the native engine. Loading this class loads the game's native library, once.
 */
public class NativeBridge
{
	static
	{
		System.loadLibrary("game");
	}

	public static native void nativeStart();
}
