/*
 * Handles one push per start command. It reads the message extra, posts a notification titled with
 * the app's label that opens the launch activity, then releases the receiver's wake lock and stops
 * itself. The notification channel is created on each push on Android O and later. A shared
 * counter gives every notification its own id, so new pushes add notifications instead of
 * replacing older ones.
 */
package com.eltanix.bf_notification_google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.eltanix.bf_core.debug.BFSDebug;

/**
 * Started by PushNotifications.onReceive for each received push: shows the push's message as a
 * notification that opens the app, then releases the wake lock the receiver took.
 */
public class PushNotificationService extends Service
{
    /**
     * The key the receiver is expected to use when putting the push text into the start intent.
     */
    private static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "push_notifications";

    /**
     * Static so the count carries across service instances within one process; it restarts at 1 in
     * a new process.
     */
    private static int m_nextNotificationId = 1;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Any failure, including a null intent, is only logged. The finally block still runs, so a
        // bad push never leaves the wake lock held.
        try
        {
            showNotification(intent.getStringExtra(EXTRA_MESSAGE));
        }
        catch (Exception e)
        {
            BFSDebug.e("PushNotificationService.onStartCommand()", e);
        }
        finally
        {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
            // stopSelf with the start id stops the service only if no newer start has arrived, so
            // a later push that is still being handled is not cut off.
            stopSelf(startId);
        }
        // If the process is killed, the system does not restart the service with a null intent.
        return START_NOT_STICKY;
    }

    private void showNotification(String message)
    {
        // An empty message returns early, and onStartCommand's finally block still releases the
        // lock.
        if (message == null || message.isEmpty())
        {
            BFSDebug.w("PushNotificationService: push without a message, nothing shown.");
            return;
        }

        ApplicationInfo appInfo = getApplicationInfo();
        CharSequence label = getPackageManager().getApplicationLabel(appInfo);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android M and later accept FLAG_IMMUTABLE, and newer releases refuse PendingIntents that
        // declare no mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // that is updated on each push.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, pendingFlags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists only updates its name, so doing this on every
            // push is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            // Before O there are no channels, so the builder without a channel id is used.
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(appInfo.icon)
               .setContentTitle(label)
               .setContentText(message)
               .setContentIntent(contentIntent)
               .setAutoCancel(true);

        // Locking on the class keeps the read-and-increment of the shared counter from giving two
        // notifications the same id.
        synchronized (PushNotificationService.class)
        {
            manager.notify(m_nextNotificationId++, builder.build());
        }
    }
}
