/*
 * Checks that signing out from the settings menu first uploads the save and then ends the login.
 * It also checks that a later cloud push sends nothing, while money and the created-on-server flag
 * are kept. The test logs in with a friendless local account and reaches settings through the
 * leaderboard. It counts user/save requests as a baseline, taps sign out, and compares the count
 * again after a manual push.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SIGN OUT in settings pushes the save, closes the session, and play goes on offline with the same progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignOutTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void signOutKeepsProgressOffline()
    {
        m_App.start();
        // Marks today's daily pip as taken, so the login lands on the leaderboard instead of the
        // daily selector.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        // Without friends a weekly reset shows no weekly prize first.
        Session.setLocalAccount("me", "Me", "token", new String[0][]);
        m_App.tapText("play with friends");
        boolean board = m_App.until(() -> LoginSteps.menu(m_App) instanceof LeaderboardMenu && LoginSteps.shown(m_App), 6);
        assertTrue("" + LoginSteps.menu(m_App), board);
        LoginSteps.openSettings(m_App);
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof SettingsMenu && LoginSteps.shown(m_App), 4));
        // Set just before sign out so the uploaded save can be checked for this value.
        Settings.money = 42;
        // Baseline count of save requests; signing out must add exactly one.
        int saves = LoginSteps.count(m_App, "user/save");

        // While logged in, this settings button signs out, and afterwards the menu shows SIGN IN.
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_FacebookBtn"));
        assertTrue(m_App.until(() -> LoginSteps.count(m_App, "user/save") == saves + 1, 3));
        // The uploaded save stores money as a quoted string under the "mon" key.
        assertTrue(m_App.server.getSave("me").contains("\"mon\":\"42\""));
        assertFalse(m_App.activity.getFacebookManager().isLoggedIn());
        assertTrue(m_App.shows("SIGN IN"));

        LoginSteps.close(m_App);
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof BoosterMenu, 4));
        // A push after sign out must not reach the server, so the count checked below stays at
        // saves + 1.
        m_App.activity.getCloudManager().pushToCloud();
        m_App.run(2);
        assertEquals(saves + 1, LoginSteps.count(m_App, "user/save"));
        assertEquals(42, Settings.money);
        assertTrue(Settings.createdOnServer);
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
