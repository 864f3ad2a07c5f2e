/*
 * Two tests of what the game does when it goes to the background. The first pauses on the title
 * screen with notifications off and checks that nothing is scheduled or saved. It then calls
 * triggerEnergyNotification directly at several energy levels and reads the alarm that results.
 * The second asks nextDayOfWeek for each weekday and checks the weekday and how far ahead it lies.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.sytera.core.AppHarness;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Rules of the pause: no alerts with notifications off and no save on the title screen;
 * the energy alert only below full energy and more than 30 s away; Monday is 1 to 7 days ahead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PauseRulesTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void alertsFollowTheSettingAndTheEnergy()
    {
        m_App.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) m_App.activity.getSystemService(Context.ALARM_SERVICE));
        // Notifications are off while energy is below full with a refill ahead, so only the
        // setting can stop the alarm.
        Settings.useNotifications = false;
        Settings.energy = 1;
        Settings.energyTime = System.currentTimeMillis() + 100000;
        Settings.money = 777;
        PlayerPath.pause(m_App);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The app is still on the title screen, so 777 must not reach the stored preferences.
        assertNotEquals(777, m_App.activity.getSharedPreferences("Pip pop", 0).getInt("money", 0));
        PlayerPath.resume(m_App);

        PipPopGame game = (PipPopGame) m_App.game();
        long now = System.currentTimeMillis();
        // Energy 5 counts as full, so no alert is scheduled.
        Settings.energy = 5;
        game.triggerEnergyNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Energy 4: full at energyTime itself, skipped when that is within 30 s.
        Settings.energy = 4;
        Settings.energyTime = now + 20000;
        game.triggerEnergyNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // 40 s away clears the 30 s limit, and the alarm fires at energyTime itself.
        Settings.energyTime = now + 40000;
        game.triggerEnergyNotification();
        assertEquals(now + 40000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // At 0, five points are missing: the first arrives at energyTime and four more follow 8
        // minutes (480000 ms) apart, giving now + 40000 + 1920000 ms. The earlier alarm is
        // replaced, so there is still only one.
        Settings.energy = 0;
        game.triggerEnergyNotification();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 40000 + 4 * 480000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void nextDayOfWeekIsOneToSevenDaysAhead()
    {
        long day = 24 * 3600000L;
        // Sunday through Saturday in Calendar's numbering, with one call each.
        for (int dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++)
        {
            long start = System.currentTimeMillis();
            Calendar c = PipPopGame.nextDayOfWeek(dow);
            assertEquals(dow, c.get(Calendar.DAY_OF_WEEK));
            long ahead = c.getTimeInMillis() - start;
            // Allows from one day to seven days ahead. Each end is widened by an hour for a day
            // made shorter or longer by a clock change, and by a second for time spent in the
            // call.
            assertTrue(ahead > day - 3600000 - 1000 && ahead < 7 * day + 3600000 + 1000);
        }
    }
}
