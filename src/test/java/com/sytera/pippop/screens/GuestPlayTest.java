/*
 * Covers two guest-play paths from the title screen. In the first, GUEST PLAY must open the game
 * screen on the sign-in menu, and with today's daily pip taken, its X must reach the leaderboard
 * without logging in. In the second, a login is first made to fail with a server error. GUEST PLAY
 * is then tapped with the error cleared while the thread is blocked for a second, and the late
 * answer for the signed-in player must still finish the login.
 */
package com.sytera.pippop.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.DailyPipSelector;
import com.sytera.pippop.entity.menu.LeaderboardMenu;
import com.sytera.pippop.entity.menu.LoginMenu;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** GUEST PLAY opens the game on the login menu; its X leads on (here to the leaderboard). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuestPlayTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void guestPlayShowsLoginMenuThenLeaderboard()
    {
        m_App.start();
        m_App.tapText("GUEST PLAY");
        // Waits for the sign-in menu's prompt instead of a fixed time.
        assertTrue(m_App.until(() -> m_App.shows("connect to facebook to play with friends!"), 3));
        assertTrue(m_App.screen() instanceof GameScreen);
        assertTrue(LoginSteps.menu(m_App) instanceof LoginMenu);
        assertTrue(m_App.shows("SIGN IN"));

        // Today's lucky pip was already played, so X leads past it to the leaderboard.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        LoginSteps.close(m_App);
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof LeaderboardMenu, 3));
        m_App.run(2);
        assertFalse(m_App.shows("connect to facebook to play with friends!"));
        assertTrue(m_App.shows("WEEKLY RANKINGS!"));
        assertTrue(m_App.shows("PLAY"));
        assertFalse(m_App.activity.getFacebookManager().isLoggedIn());
        // No errors were logged on the way.
        assertEquals(new ArrayList<String>(), m_App.errors());
    }

    @Test
    public void guestPlayAfterRefusedSignInFinishesTheSignIn() throws Exception
    {
        m_App.start();
        int money = Settings.money;
        Session.setLocalAccount("me", "Me", "token", new String[0][]);
        // Every server answer is an error until cleared, so this login toasts code 04.
        m_App.server.setAnswerError(true);
        m_App.tapText("play with friends");
        // String.valueOf turns a missing toast into "null" instead of throwing.
        assertTrue(m_App.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("04"), 4));
        m_App.server.setAnswerError(false);
        m_App.run(1);
        // The signed-in player's check waits for the login menu to be on screen, so its answer moves on.
        m_App.tapText("GUEST PLAY");
        // No frames for a while, as on a slow device: the server could answer before the menu is in.
        Thread.sleep(1000);
        // Reaching DailyPipSelector shows the login finished and moved past the sign-in menu.
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof DailyPipSelector, 6));
        // Money rose by exactly 20, so the finished login's effect on money was applied once.
        assertEquals(money + 20, Settings.money);
    }
}
