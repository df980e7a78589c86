/*
 * Static native hooks with no Java bodies. LifecycleTest shows onHandleUrl receiving the URL from
 * the launching intent's data.
 */
package com.eltanix.bf_core.jni;

/**
 * The native engine's application hooks, called by LifecycleProvider after its listeners.
 */
public class Application
{
	public static native void onHandleUrl(String url);
	public static native void onApplicationLaunch();
	public static native void onApplicationEnterForeground();
	public static native void onApplicationExitForeground();
	public static native void onApplicationBecomeActive();
	public static native void onApplicationResignActive();
}
