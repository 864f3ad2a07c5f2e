/*
 * Builds and posts a notification from the title, message and id carried in the broadcast intent,
 * creating the notification channel first on Android 8 and later. The extra keys must match the
 * ones AndroidControl writes, which is why they are shared as package-level constants. The id
 * posted is the one that AndroidControl.clearNotifications later cancels.
 */
package com.sytera.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a notification scheduled by AndroidControl.addNotification when its alarm goes off. It
 * runs without the game, so everything it shows travels in the alarm's intent. Must be declared
 * as a receiver in the manifest.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Package-private so AndroidControl, in the same package, writes exactly the keys this
     * receiver reads.
     */
    static final String EXTRA_ID = "com.sytera.managers.notification.id";
    static final String EXTRA_TITLE = "com.sytera.managers.notification.title";
    static final String EXTRA_MESSAGE = "com.sytera.managers.notification.message";

    /**
     * A fixed channel id. Changing it creates a new channel, and any settings the player chose for
     * the old one stop applying.
     */
    private static final String CHANNEL_ID = "reminders";
    private static final String CHANNEL_NAME = "Reminders";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating an existing channel again changes nothing, so it is simply made each time.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        // Uses a built-in platform icon; setAutoCancel removes the notification once it is tapped.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true);

        // Tapping the notification opens the game.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Null when the package has no launcher activity; the notification is then posted without
        // a tap action.
        if (launch != null)
        {
            // Every notification uses request code 0 and the same launch intent, so they share one
            // PendingIntent that simply opens the game.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting under the scheduled id lets clearNotifications cancel a shown notification; a
        // missing id extra falls back to 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
