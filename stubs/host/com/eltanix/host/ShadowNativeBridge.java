/*
 * Robolectric runs this instead of NativeBridge's.
 */
package com.eltanix.host;

import com.eltanix.bf_core.jni.NativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for NativeBridge (see NativeCalls). */
@Implements(NativeBridge.class)
public class ShadowNativeBridge
{
	@Implementation
	protected static void nativeStart() { NativeCalls.record("NativeBridge.nativeStart"); }
}
