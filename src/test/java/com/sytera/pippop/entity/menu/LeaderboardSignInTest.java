/*
 * Plays as a guest up to the leaderboard, then signs in from its sign-in row. It checks that the
 * game screen is the same object, the server user is created once, 20 money is paid and no errors
 * were logged. The local account is set on Session only after the guest path, so the guest start
 * sees no account.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.core.AVScreen;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.components.LeaderboardSlot;
import com.sytera.scene.Layer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * After guest play, the leaderboard's SIGN IN row opens the LoginMenu and signs in on the same
 * game screen, creating the user once, then shows the lucky pip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaderboardSignInTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void signInRowAfterGuestPlay()
    {
        m_App.start();
        // A sign-in text too wide for the row is shrunk to fit it.
        AppHarness.translate("SIGN IN", "SIGN IN WITH FACEBOOK TO PLAY WITH FRIENDS");
        m_App.tapText("GUEST PLAY");
        // Set to now so closing the daily menu goes on to the leaderboard instead of offering the
        // pip again; it is reset to 0 below, so the daily pip shows after sign-in.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        LoginSteps.close(m_App);
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof LeaderboardMenu && LoginSteps.shown(m_App), 4));
        // Kept so the end of the test can assert that sign-in reused this screen rather than
        // building a new one.
        AVScreen game = m_App.screen();
        // Money before sign-in; afterwards it must be exactly 20 more.
        int money = Settings.money;
        Settings.lastDailyPipTime = 0;

        Session.setLocalAccount("me", "Me", "token", new String[][] { { "f1", "Ann" } });
        LeaderboardSlot row = null;
        // Keeps the last slot whose m_Login is true and m_Invite false; if none matches, row stays
        // null and the reads after the loop fail.
        for (LeaderboardSlot slot : m_App.all(LeaderboardSlot.class))
        {
            row = (Boolean) AppHarness.get(slot, "m_Login") && !(Boolean) AppHarness.get(slot, "m_Invite") ? slot : row;
        }
        // 430 is the width the long translated text must fit within once shrunk.
        assertTrue(((Layer) AppHarness.get(row, "m_SignIn")).getWidth() <= 430);
        m_App.tap((Layer) AppHarness.get(row, "m_Back"));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof DailyPipSelector, 6));
        // A few more frames let the sign-in calls finish before they are counted.
        m_App.run(3);
        assertSame(game, m_App.screen());
        assertTrue(m_App.activity.getFacebookManager().isLoggedIn());
        // Exactly one user/create call; two would mean the user was created twice.
        assertEquals(1, LoginSteps.count(m_App, "user/create"));
        assertEquals(money + 20, Settings.money);
        assertTrue(Settings.createdOnServer);
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
