/*
 * Signs in a local account and opens the friends leaderboard. It then sets money to 77 before
 * moving to the booster menu and to 1 after, and pauses and stops the activity while frames are
 * drawn. The save sent on stop must carry 77, the value at the last menu change, and must match
 * the cloud manager's stored data exactly.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.LeaderboardMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Stopping the activity sends the save staged by the last menu change to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudPushOnStopTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void stopPushesDataOfLastMenuChange()
    {
        m_App.start();
        Settings.lastDailyPipTime = System.currentTimeMillis();
        Session.setLocalAccount("me", "Me", "token", new String[0][]);
        m_App.tapText("play with friends");
        // Waits up to 6 s of game time for the leaderboard to be the current menu and fully shown.
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof LeaderboardMenu && LoginSteps.shown(m_App), 6));
        Settings.money = 77;
        m_App.tapText("PLAY");
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof BoosterMenu, 4));
        // Changed after the last menu change, so this value must not appear in the save sent on
        // stop.
        Settings.money = 1;
        m_App.run(1);
        // Counted just before stopping, so the check below asks for exactly one more user/save
        // request.
        int saves = LoginSteps.count(m_App, "user/save");

        // pause and stop run inside whileDrawing because they block until libGDX's render loop
        // answers.
        m_App.whileDrawing(() -> m_App.controller.pause().stop());
        assertTrue(m_App.until(() -> LoginSteps.count(m_App, "user/save") == saves + 1, 3));
        String sent = m_App.server.getSave("me");
        assertTrue(sent.contains("\"mon\":\"77\""));
        assertEquals(AppHarness.get(m_App.activity.getCloudManager(), "m_Data"), sent);
    }
}
