/*
 * Checks that hearts refill over time, including time spent paused or closed. The test plays time
 * passing by moving Settings.energyTime, or the "energyTime" value saved in the "Pip pop"
 * preferences, back by the length of the absence. assertNear compares due times relative to now,
 * allowing 5 s of slack for time spent running frames.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Hearts refill one per 8 minutes up to five while the top bar is up, and the minutes that pass
 * while the app is paused or closed count too. Time passing is played by moving the due time of
 * the next heart (Settings.energyTime, or its saved copy) into the past by the absence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnergyRefillTest
{
    private static final long MINUTE = 60000;

    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void aHeartEveryEightMinutesAcrossPauseAndRestart()
    {
        m_App.start();
        ShopPlay.toLeaderboard(m_App);
        // Two hearts were due 9 and 1 minutes ago; the next comes in 7.
        Settings.energy = 1;
        Settings.energyTime = System.currentTimeMillis() - 9 * MINUTE;
        m_App.run(1);
        // Due at -9 and -1 minutes, two hearts arrive: 1 + 2 = 3, with the next due at -1 + 8 = +7
        // minutes.
        assertEquals(3, Settings.energy);
        assertNear(7 * MINUTE, Settings.energyTime);
        Object hearts = AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_EnergyTxt");
        // The top bar's text may lag behind the setting, so it is polled for up to 3.
        assertTrue(m_App.until(() -> "3".equals(AppHarness.get(hearts, "m_Text")), 3));

        // Eight minutes in the background bring one more heart on return.
        m_App.whileDrawing(() -> m_App.controller.pause());
        // The due time moves from about +7 to about -1 minutes, so exactly one heart is due on
        // return.
        Settings.energyTime -= 8 * MINUTE;
        // libGDX's resume does not wait for the GL thread: the next frame runs it.
        m_App.controller.resume();
        m_App.run(1);
        // 3 + 1 = 4 hearts.
        assertEquals(4, Settings.energy);

        // Three hearts spent leave the running countdown alone. Closed for 20 minutes, the saved
        // due time is that far behind: the restart adds the two hearts due since.
        for (int i = 0; i < 3; i++)
        {
            // Four hearts minus three leaves one.
            GameUtility.useEnergy();
        }
        m_App.whileDrawing(() -> m_App.controller.pause().stop().destroy());
        SharedPreferences prefs = m_App.activity.getSharedPreferences("Pip pop", 0);
        // The saved due time of about +7 minutes becomes about -13: hearts are then due at -13 and
        // -5, and the next at +3.
        prefs.edit().putLong("energyTime", prefs.getLong("energyTime", 0) - 20 * MINUTE).commit();
        m_App.start();
        // Straight after the restart the hearts are still the saved 1; the refill happens once the
        // leaderboard's top bar is up.
        assertEquals(1, Settings.energy);
        ShopPlay.toLeaderboard(m_App);
        assertEquals(3, Settings.energy);
        // 1 + 2 = 3 hearts, with the next due in about 3 minutes.
        assertNear(3 * MINUTE, Settings.energyTime);
    }

    private static void assertNear(long fromNow, long time)
    {
        // Tolerance of 5000 ms.
        assertEquals(fromNow, time - System.currentTimeMillis(), 5000);
    }
}
