/*
 * Drives the game from a signed-in start to the weekly leaderboard, then checks the friend rows
 * and the invite dialog. Scores are posted to the server before signIn and start, so the friend
 * list the game loads already carries them. The test waits on that list through friendScore before
 * leaving the daily pip, because the leaderboard is built from it. MenuDriver's app is started
 * inside the test and stopped in tearDown.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.pippop.PipPopGame;
import com.sytera.pippop.Settings;
import com.sytera.pippop.screens.MenuDriver;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A signed-in player's weekly leaderboard ranks the friends by this week's scores from the server,
 * and its invite button opens the invite dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaderboardFriendsTest
{
    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void friendsRankedByWeeklyScore()
    {
        m_Menus.post("f1", 500);
        m_Menus.post("f2", 7000);
        m_Menus.post("me", 1200);
        m_Menus.signIn(new String[][] { { "f1", "Annabelle Longname" }, { "f2", "Bob" } });
        m_Menus.app.start();
        m_Menus.await(DailyPipSelector.class);
        // Polls for up to 5 until index 0 holds 7000 and index 2 holds 500, meaning the list is
        // loaded and ordered highest first; opening the board earlier could show it unranked.
        assertTrue(m_Menus.app.until(() -> friendScore(0) == 7000 && friendScore(2) == 500, 5));
        // Cleared before the tap that leaves the daily pip, as the sign-in path in MessagesTest
        // also does.
        Settings.hasReset = false;
        m_Menus.app.tap(0, 0);
        m_Menus.tapText("NEXT");
        m_Menus.await(LeaderboardMenu.class);
        List<String> texts = m_Menus.texts();
        // Names cut to ten letters, scores, ranks, highest first.
        assertEquals(Arrays.asList("BOB", "7,000", "1", "ME PLAYER", "1,200", "2", "ANNABELLE ...", "500", "3"), texts.subList(0, 9));

        m_Menus.tapText("INVITE");
        // The invite is seen through the dialog bundles Session records: wait up to 2 for one,
        // then match its message parameter in the list's string form.
        assertTrue(m_Menus.app.until(() -> !com.facebook.Session.getPosted().isEmpty(), 2));
        assertTrue(com.facebook.Session.getPosted().toString().contains("message=Come and pop pips with me!"));
    }

    private int friendScore(int i)
    {
        // Reads the score field of friend i from the list held by the running game's facebook
        // manager.
        return ((PipPopGame) m_Menus.app.game()).getBase().getFacebookManager().getFriends()[i].score;
    }
}
