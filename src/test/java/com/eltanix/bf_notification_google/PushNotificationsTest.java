/*
 * Checks Google push registration and delivery. start() reports a token to native only once Google
 * Play services is installed. It then uses a regId cached in the class's SharedPreferences if the
 * stored app version matches the installed one; otherwise it registers in the background and
 * stores the new token with the current version. The second test sends a C2DM RECEIVE broadcast
 * and follows it through the receiver's wake lock into PushNotificationService, which posts the
 * notification and lets the lock go.
 */
package com.eltanix.bf_notification_google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.eltanix.android.gijoe.MainActivity;
import com.eltanix.host.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	private static final String TOKEN = "PushNotifications.onPushTokenReceived";

	private Application m_app;

	@Before
	public void setUp()
	{
		NativeCalls.clear();
		m_app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void tokenFromCacheForThisVersionElseFromRegistration() throws Exception
	{
		PushNotifications.start("sender");
		// No com.google.android.gms package is installed yet, so no token is reported.
		assertNull(NativeCalls.last(TOKEN));

		PackageInfo l_services = new PackageInfo();
		l_services.packageName = "com.google.android.gms";
		shadowOf(m_app.getPackageManager()).installPackage(l_services);
		int l_version = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionCode;
		SharedPreferences l_prefs = m_app.getSharedPreferences(PushNotifications.class.getName(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the next start sees the cached token and version.
		l_prefs.edit().putString(PushNotifications.PROPERTY_REG_ID, "cached").putInt("appVersion", l_version).commit();
		PushNotifications.start("sender");
		assertArrayEquals(new Object[] {"cached"}, NativeCalls.last(TOKEN));

		// A stored version one below the installed one makes the cache stale and forces a new
		// registration.
		l_prefs.edit().putInt("appVersion", l_version - 1).commit();
		PushNotifications.start("sender");
		long l_deadline = System.currentTimeMillis() + 10000;
		// Registration completes off the test thread; rewriting the version, done once the new
		// token is saved, is waited for up to 10 seconds.
		while(l_prefs.getInt("appVersion", 0) != l_version && System.currentTimeMillis() < l_deadline)
		{
			Thread.sleep(10);
		}
		String l_token = l_prefs.getString(PushNotifications.PROPERTY_REG_ID, "");
		assertNotEquals("cached", l_token);
		assertTrue(l_token.startsWith("sender:"));
		assertArrayEquals(new Object[] {l_token}, NativeCalls.last(TOKEN));
	}

	@Test
	public void receivedPushBecomesANotificationAndReleasesTheWakeLock()
	{
		Intent l_push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_app.getPackageName())
				.putExtra("message", "Your squad is ready");
		m_app.sendOrderedBroadcast(l_push, null);
		// Idling the main looper runs the receiver, which starts the service while holding a wake
		// lock.
		ShadowLooper.idleMainLooper();
		Intent l_started = shadowOf(m_app).getNextStartedService();
		assertEquals(PushNotificationService.class.getName(), l_started.getComponent().getClassName());
		PowerManager.WakeLock l_wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(l_wakeLock.isHeld());

		// startCommand runs the service body once with flags 0 and start id 1; the lock must be
		// released by the time it returns.
		Robolectric.buildService(PushNotificationService.class, l_started).create().startCommand(0, 1);
		assertFalse(l_wakeLock.isHeld());
		NotificationManager l_manager = (NotificationManager)m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification l_shown = shadowOf(l_manager).getAllNotifications().get(0);
		assertEquals("Your squad is ready", l_shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Game", l_shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(l_shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
