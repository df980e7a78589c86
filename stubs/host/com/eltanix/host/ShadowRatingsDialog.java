/*
 * Robolectric runs this instead of RatingsDialog's own.
 */
package com.eltanix.host;

import com.eltanix.bf_ui.RatingsDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for RatingsDialog's native callbacks (see NativeCalls). */
@Implements(RatingsDialog.class)
public class ShadowRatingsDialog
{
	@Implementation
	protected static void nativeRatingsDialogDismissed(boolean _rated, long _handle) { NativeCalls.record("RatingsDialog.nativeRatingsDialogDismissed", _rated, _handle); }
}
