/*
 * Robolectric runs this instead of TextInput's own.
 */
package com.eltanix.host;

import com.eltanix.bf_ui.TextInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for TextInput's native callbacks (see NativeCalls). */
@Implements(TextInput.class)
public class ShadowTextInput
{
	@Implementation
	protected static void nativeTextInputDismissed(boolean _canceled, String _text, long _handle) { NativeCalls.record("TextInput.nativeTextInputDismissed", _canceled, _text, _handle); }
}
