/*
 * Robolectric runs these instead of Fuse's own methods.
 */
package com.eltanix.host;

import com.eltanix.bf_fuse.Fuse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for Fuse's native callbacks (see NativeCalls). */
@Implements(Fuse.class)
public class ShadowFuse
{
	@Implementation
	protected static void nativeFloatCallback(long _callbackHandle, int _result, float _reward) { NativeCalls.record("Fuse.nativeFloatCallback", _callbackHandle, _result, _reward); }
	@Implementation
	protected static void nativeBooleanResult(long _callbackHandle, boolean _value) { NativeCalls.record("Fuse.nativeBooleanResult", _callbackHandle, _value); }
}
