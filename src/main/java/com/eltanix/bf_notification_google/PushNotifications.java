/*
 * Obtains a push-messaging registration token and hands it to native code, and forwards incoming
 * push broadcasts to a service. start() first tries the token cached in private SharedPreferences,
 * which counts only while the stored app version equals the current versionCode. Otherwise it
 * registers with GoogleCloudMessaging on a background AsyncTask, reports the new token and caches
 * it with the current version. As a WakefulBroadcastReceiver, onReceive redirects each received
 * intent to PushNotificationService, which is started under a wake lock.
 */
package com.eltanix.bf_notification_google;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotifications extends WakefulBroadcastReceiver
{
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Reads the installed versionCode; the cached token is tagged with it so that an app update
	 * forces a new registration.
	 */
	private static int getAppVersion(Context context) 
	{
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} 
	    catch (PackageManager.NameNotFoundException e)
	    {
	        // The package queried is the app's own, so this path turns a checked exception into an
	        // unchecked one rather than returning a sentinel version.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

		
    private static SharedPreferences getGCMPreferences(Context context)
    {
        // One private preferences file, named after this class, holds both the token and the
        // version it was stored under.
        return context.getSharedPreferences(PushNotifications.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the cached token, or "" when none is stored or it was stored under a different
     * versionCode; callers treat "" as the cue to register again.
     */
    private static String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        
        if (registrationId.isEmpty() == false)
        {
            // The MIN_VALUE default stands for a missing version entry, so a token saved without
            // one never matches a real versionCode.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion)
            {
            	registrationId = "";
            }
        }
        return registrationId;
    }

    public static boolean isAvailable()
    {
    	return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ApplicationContext.getMainApplicationInstance()) == ConnectionResult.SUCCESS);
    }
		
    private static native void onPushTokenReceived(String token);
    
    /**
     * Runs the blocking register() call off the calling thread; failures are only logged, so no
     * token is reported and nothing is cached.
     */
    private static void registerInBackground(final String senderId)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params) 
            {
                try
                {
                	Application app = ApplicationContext.getMainApplicationInstance();
                    String regid = GoogleCloudMessaging.getInstance(app).register(senderId);

                    if (regid != null && regid.isEmpty() == false)
                    {
                        // Native code receives the token before it is persisted, so a failure
                        // while storing still leaves native code with a usable token.
                        onPushTokenReceived(regid);
                        storeRegistrationId(app, regid);
                    }
                } 
                catch (Exception ex)
                {
                    BFSDebug.e("PushNotifications.start()", ex);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Does nothing when Google Play services are unavailable. Otherwise it either reports the
     * cached token synchronously or starts background registration, whose report arrives later on
     * the worker thread.
     */
    public static void start(String senderId)
    {
        if (isAvailable())
        {
            try
            {                
                Context context = ApplicationContext.getMainApplicationInstance();
                String regid = getRegistrationId(context);

                if (regid.isEmpty() == false)
                {
                	onPushTokenReceived(regid);
                }
                else
                {
                	registerInBackground(senderId);
                }
            }
            catch (Exception ex) 
            {
                BFSDebug.e("PushNotifications.start()", ex);
            }
        }
    }

    /**
     * Saves the token together with the current versionCode; getRegistrationId relies on that
     * pair. commit() writes synchronously, which is acceptable here because the caller is already
     * on the background thread.
     */
    private static void storeRegistrationId(Context context, String regId)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Rewrites the broadcast intent's target to PushNotificationService in this package,
		// keeping its extras, so the push payload reaches the service unchanged.
		ComponentName componentName = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
		
		intent.setComponent(componentName);
		
		// startWakefulService holds a wake lock until the service releases it, keeping the device
		// awake while the message is handled.
		WakefulBroadcastReceiver.startWakefulService(context, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
