/*
 * Under Robolectric these bodies replace Application's methods, so each call is only handed to
 * NativeCalls.record.
 */
package com.eltanix.host;

import com.eltanix.bf_core.jni.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for the jni.Application hooks (see NativeCalls). */
@Implements(Application.class)
public class ShadowApplicationHooks
{
	@Implementation
	protected static void onHandleUrl(String url) { NativeCalls.record("Application.onHandleUrl", url); }
	@Implementation
	protected static void onApplicationLaunch() { NativeCalls.record("Application.onApplicationLaunch"); }
	@Implementation
	protected static void onApplicationEnterForeground() { NativeCalls.record("Application.onApplicationEnterForeground"); }
	@Implementation
	protected static void onApplicationExitForeground() { NativeCalls.record("Application.onApplicationExitForeground"); }
	@Implementation
	protected static void onApplicationBecomeActive() { NativeCalls.record("Application.onApplicationBecomeActive"); }
	@Implementation
	protected static void onApplicationResignActive() { NativeCalls.record("Application.onApplicationResignActive"); }
}
