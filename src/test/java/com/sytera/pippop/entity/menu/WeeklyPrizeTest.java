/*
 * Tests the week-end prize in two ways. In the live path, the test signs in with two friends,
 * gives each a last-week score, and moves the reset time back two weeks and a second. PLAY on the
 * leaderboard then opens the prize menu, and the test checks the reset, the prize paid and a shop
 * opened over it. In the table path, WeeklyPrizeMenu is built directly with FacebookInterface
 * proxies that return a made-up board, and only the texts its constructor lays out are read.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.PipPopGame;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.MenuDriver;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The week ends for a signed-in player with friends: the weekly prize ranks them by last week's
 * score, highest first, pays the prize for the player's rank once and shows the rival ranked
 * next to the player; a shop opened over it returns to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeeklyPrizeTest
{
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000.
     */
    private static final long WEEK = 604800000L;

    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void weekEndsWithPrizeForRank()
    {
        m_Menus.signIn(new String[][] { { "f1", "Ann" }, { "f2", "Bob" } });
        m_Menus.app.start();
        m_Menus.await(DailyPipSelector.class);
        FacebookUser[] friends = facebook().getFriends();
        // The list includes the player under id "me", so two friends give three entries.
        assertEquals(3, friends.length);
        for (FacebookUser f : friends)
        {
            // Scores are 3000 for the player, 2000 for f1 and 1000 for the rest, so the player
            // ranks first of three and f1 is the rival in position 2.
            f.prevScore = (f.id.equals("me") ? 3000 : f.id.equals("f1") ? 2000 : 1000);
        }
        Settings.hasReset = false;
        // The tap at 0,0 stops the daily pip selector before NEXT is tapped.
        m_Menus.app.tap(0, 0);
        m_Menus.tapText("NEXT");
        m_Menus.await(LeaderboardMenu.class);

        // Two weeks and one second ago, so the reset is well past when PLAY is tapped.
        long ended = System.currentTimeMillis() - 1000 - 2 * WEEK;
        Settings.nextReset = ended;
        Settings.bestWeeklyScore = 4000;
        int money = Settings.money;
        m_Menus.tapText("PLAY");
        m_Menus.await(WeeklyPrizeMenu.class);
        // The reset clears the best weekly score.
        assertEquals(0, Settings.bestWeeklyScore);
        // The next reset must be ended + 3 × WEEK, the first whole-week step after now; ended + 2
        // × WEEK is still one second in the past.
        assertEquals(ended + 3 * WEEK, Settings.nextReset);
        assertFalse(Settings.hasReset);
        // First of three: 5 per entry.
        assertEquals(money + 15, Settings.money);
        // The texts must hold the player's rank, the prize, the rival's name and the rival's
        // position.
        assertTrue(m_Menus.texts().containsAll(Arrays.asList("1", "+15", "ANN", "Position 2")));

        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.await(BuyGemMenu.class);
        m_Menus.tapField("m_CloseBtn");
        m_Menus.await(WeeklyPrizeMenu.class);
        // Closing the gem shop returns to the prize menu without paying the prize again.
        assertEquals(money + 15, Settings.money);
        m_Menus.tapText("NEXT");
        m_Menus.await(LeaderboardMenu.class);

        // Ranks, prizes and the rival shown, for other lists built as the menu gets them.
        // Second of five, behind Ann: 10 gems, Ann shown as first.
        assertRank(board(200, 300, 100, 50, 10), "2", "+10", "ANN", "Position 1");
        // A tie puts the player first: 5 x 2 entries.
        assertRank(board(300, 300), "1", "+10", "ANN", "Position 2");
        // Third of three gets 15 / 10 / 10 x 5 = 0, raised to the minimum of 5; Bob is second.
        assertRank(board(100, 300, 200), "3", "+5", "BOB", "Position 2");
        // Alone: first prize of 5 and the invite text.
        assertRank(board(100), "1", "+5", "Share your result and invite friends!");

        // Signed in with no friends list yet: SHARE posts the plain weekly message.
        List<String> posted = new ArrayList<String>();
        // In this proxy, postMessage records its text, isLoggedIn answers true and getUserId
        // answers "me". Every other call returns null, so getFriends gives no list.
        FacebookInterface fb = (FacebookInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FacebookInterface.class },
                (proxy, method, args) -> method.getName().equals("postMessage") ? posted.add((String) args[0])
                        : method.getName().equals("isLoggedIn") ? Boolean.TRUE : method.getName().equals("getUserId") ? "me" : null);
        // Built directly with no friends list, so its SHARE must post the plain weekly message.
        WeeklyPrizeMenu menu = new WeeklyPrizeMenu(m_Menus.screen(), 0, 1000, fb, new SparkleLayer(), m_Menus.app.game());
        ((PipButtonNarrow) AppHarness.get(menu, "m_ShareBtn")).onClick(0, 0);
        // Exactly one post, carrying only the plain weekly text.
        assertEquals(Arrays.asList("Weekly challenge"), posted);
    }

    /**
     * Builds a prize menu against a proxy that answers the given board and "me" as the user, then
     * checks that every expected text is shown. Order and extra texts are ignored.
     */
    private void assertRank(FacebookUser[] board, String... shown)
    {
        // The handler returns null for every other method, so a call the menu makes here to a
        // method with a primitive return type would throw a NullPointerException.
        FacebookInterface fb = (FacebookInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FacebookInterface.class },
                (proxy, method, args) -> method.getName().equals("getFriends") ? board : method.getName().equals("getUserId") ? "me" : null);
        WeeklyPrizeMenu menu = new WeeklyPrizeMenu(m_Menus.screen(), 0, 1000, fb, new SparkleLayer(), m_Menus.app.game());
        List<String> texts = MenuDriver.texts(menu);
        assertTrue(texts + "", texts.containsAll(Arrays.asList(shown)));
    }

    /** The player ("me", first score), then Ann, Bob, Cy and Di with the next scores. */
    private static FacebookUser[] board(int... prevScores)
    {
        // There are only five names, so a board of more than five scores throws
        // ArrayIndexOutOfBoundsException.
        String[] names = { "Me", "Ann", "Bob", "Cy", "Di" };
        FacebookUser[] out = new FacebookUser[prevScores.length];
        for (int i = 0; i < out.length; i++)
        {
            // Entry 0 gets id "me" and entry i gets "f" + i, so the second entry is "f1".
            out[i] = new FacebookUser(names[i], 0, i == 0 ? "me" : "f" + i);
            out[i].prevScore = prevScores[i];
        }
        return out;
    }

    private FacebookInterface facebook()
    {
        // The manager whose friend list the test edits before the week ends.
        return ((PipPopGame) m_Menus.app.game()).getBase().getFacebookManager();
    }
}
