/*
 * Robolectric runs these instead of PlatformDialog's own methods.
 */
package com.eltanix.host;

import com.eltanix.bf_ui.PlatformDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for PlatformDialog's native callbacks (see NativeCalls). */
@Implements(PlatformDialog.class)
public class ShadowPlatformDialog
{
	@Implementation
	protected static void nativeDialogDismissed(long _handle) { NativeCalls.record("PlatformDialog.nativeDialogDismissed", _handle); }
	@Implementation
	protected static void nativeChoiceDialogDismissed(boolean _escaped, int _choice, long _handle) { NativeCalls.record("PlatformDialog.nativeChoiceDialogDismissed", _escaped, _choice, _handle); }
}
