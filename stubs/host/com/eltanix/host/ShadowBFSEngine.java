/*
 * Robolectric runs these bodies instead of BFSEngine's own, so each engine call only reaches
 * NativeCalls.record with its arguments.
 */
package com.eltanix.host;

import com.eltanix.bf_core.application.BFSEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for BFSEngine's native half (see NativeCalls). */
@Implements(BFSEngine.class)
public class ShadowBFSEngine
{
	@Implementation
	protected static void nativeInitialize(boolean _openGLV2) { NativeCalls.record("BFSEngine.nativeInitialize", _openGLV2); }
	@Implementation
	protected static void nativeResume() { NativeCalls.record("BFSEngine.nativeResume"); }
	@Implementation
	protected static void nativeSuspend() { NativeCalls.record("BFSEngine.nativeSuspend"); }
	@Implementation
	protected static void nativeKeyEvent(int _action, int _key, long _time) { NativeCalls.record("BFSEngine.nativeKeyEvent", _action, _key, _time); }
	@Implementation
	protected static void nativeWindowFocusChanged(boolean _hasFocus) { NativeCalls.record("BFSEngine.nativeWindowFocusChanged", _hasFocus); }
	@Implementation
	protected static void nativeSurfaceCreated() { NativeCalls.record("BFSEngine.nativeSurfaceCreated"); }
	@Implementation
	protected static void nativeSurfaceChanged(int _width, int _height) { NativeCalls.record("BFSEngine.nativeSurfaceChanged", _width, _height); }
	@Implementation
	protected static void nativeDrawFrame() { NativeCalls.record("BFSEngine.nativeDrawFrame"); }
}
