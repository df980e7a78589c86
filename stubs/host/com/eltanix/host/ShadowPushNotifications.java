/*
 * Robolectric runs onPushTokenReceived instead of PushNotifications' own method.
 */
package com.eltanix.host;

import com.eltanix.bf_notification_google.PushNotifications;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Native-engine stand-in for PushNotifications' native callback (see NativeCalls). It extends
 * Robolectric's receiver shadow, which delivers broadcasts to the receiver.
 */
@Implements(PushNotifications.class)
public class ShadowPushNotifications extends ShadowBroadcastReceiver
{
	@Implementation
	protected static void onPushTokenReceived(String _token) { NativeCalls.record("PushNotifications.onPushTokenReceived", _token); }
}
