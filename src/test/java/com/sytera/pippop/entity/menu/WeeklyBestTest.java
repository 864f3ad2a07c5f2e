/*
 * Plays a signed-in round whose score passes one friend's weekly score, then follows the menus
 * after the round. PLAY on the result must open the weekly best menu, which names the player and
 * the passed friend but not the other friend. SHARE must post the weekly-best story, and X must
 * open the tower. AfterRound's helpers own the sign-in, the round and the taps.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Passing a friend shows both names with SHARE; X goes on to the tower the score earned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeeklyBestTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void weeklyBestNamesFriendSharesAndClosesToTower()
    {
        AfterRound.signIn();
        m_App.start();
        AfterRound.toGame(m_App);
        // This score of 20000 is below the 25000 played next, so this friend is passed.
        AfterRound.friend(m_App, "ann").score = 20000;
        Settings.towerLevel = 0;
        AfterRound.playRound(m_App, 25000);
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof WeeklyBest && AfterRound.menu(m_App).isOnScreen(), 3));

        // The overtaken flag is expected to be cleared once the weekly best menu is on screen.
        assertFalse(Settings.overTakenSomeOne);
        assertTrue(m_App.texts().toString(), m_App.shows("ME MYSELF"));
        assertTrue(m_App.shows("ANN FRIEND"));
        // The other friend was not passed, so only the passed one is named.
        assertFalse(m_App.shows("BOB"));

        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_ShareBtn");
        // Reads the "name" field of the newest story in the session's record of posts.
        assertEquals("New weekly best!", com.facebook.Session.getPosted().get(com.facebook.Session.getPosted().size() - 1).getString("name"));

        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_CloseBtn");
        assertTrue(m_App.until(() -> AppHarness.get(m_App.screen(), "m_Tower") != null, 3));
        assertEquals(PipMenu.Menu.TOWER, AfterRound.next(m_App));
        assertNotNull(m_App.findText("PIP TOWER"));
    }
}
