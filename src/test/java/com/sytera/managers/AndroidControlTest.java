/*
 * Builds a bare Activity under Robolectric, gives it an AndroidControl, and follows one
 * notification id through scheduling, firing and clearing, using Robolectric's alarm and
 * notification shadows. The alarm is fired by hand and the main looper idled, so
 * NotificationReceiver runs before the shown notification is read.
 */
package com.sytera.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * A notification scheduled through AndroidControl fires through NotificationReceiver and is
 * cancelled, alarm and shown notification alike, by clearNotifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AndroidControlTest
{
    @Test
    public void notificationIsScheduledPostedAndCleared()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidControl control = new AndroidControl(activity, false, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Date when = new Date(System.currentTimeMillis() + 60000);

        // Both notifications use id 7, and only one alarm, due at when, may remain, so adding
        // under a used id replaces the earlier alarm.
        control.addNotification(new Date(when.getTime() - 5000), "old", "old", 7);
        control.addNotification(when, "Energy", "Full again", 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when.getTime(), alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        // Firing delivers the broadcast, and the broadcast only runs once the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Energy", shadowOf(shown).getContentTitle());
        assertEquals("Full again", shadowOf(shown).getContentText());

        // Clearing id 7 must remove both the pending alarm and the notification already posted.
        control.clearNotifications(7);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(7));
    }
}
