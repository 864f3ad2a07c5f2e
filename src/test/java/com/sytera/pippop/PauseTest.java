/*
 * Takes the app into a round, sets the values that decide the alerts, and pauses the activity. It
 * checks the save and the pause time, and checks each alarm by firing it and reading the
 * notification it posts. It then resumes and expects every alarm and notification cancelled, the
 * same screen showing the pause menu, and no music playing. Finally, RULES must open the help
 * menu, whose close button returns to the pause menu.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sytera.core.AVScreen;
import com.sytera.core.AppHarness;
import com.sytera.pippop.entity.menu.HelpMenu;
import com.sytera.pippop.entity.menu.PauseMenu;
import com.sytera.scene.Layer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app paused during a round saves, schedules the energy, come-back and Monday alerts, and
 * pauses the round; back within the hour the alerts are gone and the pause menu is up, its
 * RULES returning to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PauseTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void pauseDuringRoundSchedulesAlertsAndPausesTheRound()
    {
        m_App.start();
        PlayerPath.toRound(m_App);
        AVScreen screen = m_App.screen();
        // m_InGame shows the round is running before the pause.
        assertTrue((Boolean) AppHarness.get(screen, "m_InGame"));
        Settings.useNotifications = true;
        Settings.energy = 2;
        Settings.energyTime = System.currentTimeMillis() + 100000;
        // A distinct money value shows that the pause wrote preferences.
        Settings.money = 4321;
        // before and after bracket the pause, bounding every time the game records or schedules
        // during it.
        long before = System.currentTimeMillis();
        PlayerPath.pause(m_App);
        long after = System.currentTimeMillis();

        assertEquals(4321, m_App.activity.getSharedPreferences("Pip pop", 0).getInt("money", -1));
        assertTrue(Settings.pauseTime >= before && Settings.pauseTime <= after);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) m_App.activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notes = (NotificationManager) m_App.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Long> when = new HashMap<String, Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // Each alarm is fired and the looper idled so its notification is posted. The
            // notification id comes from the alarm intent's extra, and the notification's title
            // keys the map.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("com.sytera.managers.notification.id", 0);
            Notification shown = shadowOf(notes).getNotification(id);
            when.put(shadowOf(shown).getContentTitle().toString(), alarm.getTriggerAtMs());
        }
        // Three different titles mean three distinct alerts, not one alert repeated.
        assertEquals(3, when.size());
        // Energy 2 is full three points later: energyTime covers the first, 8 minutes each after.
        assertEquals(Settings.energyTime + 2 * 480000, (long) when.get("Hearts refilled!"));
        long day = 24 * 3600000L;
        // About a day after the pause: the gap may differ from a day by an hour plus however long
        // the pause took.
        assertTrue(Math.abs(when.get("We miss you!") - before - day) < 3600000 + after - before);
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(when.get("New week!"));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, monday.get(Calendar.HOUR_OF_DAY));
        // Minutes and seconds are never negative, so a zero sum means exactly 10:00:00.
        assertEquals(0, monday.get(Calendar.MINUTE) + monday.get(Calendar.SECOND));
        // Within eight days of the pause, so this is the next Monday and not a later one.
        assertTrue(monday.getTimeInMillis() > before && monday.getTimeInMillis() < before + 8 * day);

        PlayerPath.resume(m_App);
        m_App.run(2);
        // Resuming soon after the pause cancels every alarm and clears every shown notification.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notes).size());
        assertSame(screen, m_App.screen());
        assertTrue(PlayerPath.menu(m_App) instanceof PauseMenu);
        assertTrue(m_App.shows("PAUSED!"));
        // -1 means no music slot is playing while the round stays paused.
        assertEquals(-1, m_App.playingMusic());

        // RULES from the pause menu comes back to it.
        m_App.tapText("RULES");
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof HelpMenu);
        // The help menu's close button is tapped through PlayerPath, not by its text.
        PlayerPath.tapCentre(m_App, (Layer) AppHarness.get(PlayerPath.menu(m_App), "m_CloseBtn"));
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof PauseMenu);
    }
}
