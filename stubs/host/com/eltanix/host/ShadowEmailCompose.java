/*
 * Robolectric runs this instead of EmailCompose's own.
 */
package com.eltanix.host;

import com.eltanix.bf_ui.EmailCompose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for EmailCompose's native callbacks (see NativeCalls). */
@Implements(EmailCompose.class)
public class ShadowEmailCompose
{
	@Implementation
	protected static void emailComposeDismissed(boolean _canceled, long _callback) { NativeCalls.record("EmailCompose.emailComposeDismissed", _canceled, _callback); }
}
