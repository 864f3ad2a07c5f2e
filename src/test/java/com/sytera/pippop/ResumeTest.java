/*
 * Plays into a round, pauses it, and then moves the saved timestamps back to look like more than
 * an hour away before resuming. After resume the test checks that the game screen is a new
 * instance showing the login menu, that the daily drop and the week were reset, that no alarms
 * remain scheduled, and that the new-mail sound played. Sounds are recorded by wrapping the live
 * sound player in a proxy.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.sytera.core.AVScreen;
import com.sytera.core.AppHarness;
import com.sytera.pippop.entity.menu.LoginMenu;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.sound.SoundPlayerInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Back after more than an hour: the week and the daily drop are reset when due, the paused
 * round is dropped for a fresh game screen, the alerts are cleared and the messages checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResumeTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void longAbsenceRebuildsTheGameScreen()
    {
        m_App.start();
        PlayerPath.toRound(m_App);
        PlayerPath.pause(m_App);
        // Kept to show that resume builds a different screen object.
        AVScreen paused = m_App.screen();
        long now = System.currentTimeMillis();
        // One hour and one minute before now, just past the hour.
        Settings.pauseTime = now - 3600000 - 60000;
        // Twenty-four hours back, so the daily pip is no longer today's.
        Settings.lastDailyPipTime = now - 24 * 3600000L;
        Settings.playedDailyDrop = true;
        // A reset time one second in the past makes the weekly reset due on resume.
        Settings.nextReset = now - 1000;
        // A non-zero weekly score, so the reset can be seen to set it to 0.
        Settings.bestWeeklyScore = 500;
        Settings.unreadMessages = true;
        final List<Integer> sounds = new ArrayList<Integer>();
        final SoundPlayerInterface player = AVSound.getSoundPlayer();
        // The proxy records the first argument of every playSound call and passes every call on to
        // the original player, so sound keeps working.
        AVSound.setSoundPlayer((SoundPlayerInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SoundPlayerInterface.class }, (p, m, args) ->
        {
            if (m.getName().equals("playSound"))
            {
                sounds.add((Integer) args[0]);
            }
            // Every method is forwarded, not only playSound, and its result is returned to the
            // caller.
            return m.invoke(player, args);
        }));

        PlayerPath.resume(m_App);
        m_App.run(3);
        assertTrue(m_App.screen() instanceof GameScreen);
        assertNotSame(paused, m_App.screen());
        assertTrue(PlayerPath.menu(m_App) instanceof LoginMenu);
        assertFalse(Settings.playedDailyDrop);
        assertTrue(Settings.hasReset);
        assertEquals(0, Settings.bestWeeklyScore);
        // The reset sets a new next reset time after the moment the test started.
        assertTrue(Settings.nextReset > now);
        // The shadow AlarmManager shows that the resume left no scheduled alarms.
        assertEquals(0, shadowOf((AlarmManager) m_App.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // unreadMessages was set before resume, and the message check plays NEW_MAIL.
        assertTrue(sounds.contains(AVSound.NEW_MAIL));
    }
}
