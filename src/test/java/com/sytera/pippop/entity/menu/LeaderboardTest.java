/*
 * Builds the weekly leaderboard in two ways: through the menus as a guest, and directly as a
 * LeaderboardMenu given a FacebookInterface proxy. The guest run sets Settings.bestWeeklyScore and
 * nextReset before opening the board, because the rival scores and the countdown come from them.
 * board() then rebuilds the menu on the same screen after bestWeeklyScore changes, so both parts
 * share one started app.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.Settings;
import com.sytera.pippop.screens.MenuDriver;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A guest's weekly leaderboard: computer rivals round the player's best, a sign-in row and the
 * time left in the week; a lone signed-in player gets an invite row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeaderboardTest
{
    /**
     * One hour in milliseconds, used to place nextReset.
     */
    private static final long HOUR = 3600000L;

    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void guestSeesRivalsAndSignIn()
    {
        m_Menus.startAsGuest();
        m_Menus.await(DailyPipSelector.class);
        Settings.bestWeeklyScore = 10000;
        // 53.5 hours ahead: 53 h is 2 days 5 hours, and the half hour is dropped in the text
        // checked below.
        Settings.nextReset = System.currentTimeMillis() + 53 * HOUR + HOUR / 2;
        m_Menus.app.tap(0, 0);
        m_Menus.tapText("NEXT");
        m_Menus.await(LeaderboardMenu.class);
        List<String> texts = m_Menus.texts();
        assertTrue(texts.contains("2 days 5 hours left"));
        // Green pip 10-30 % above, in hundreds; the player; the sign-in row; purple pip at 80 %.
        assertEquals("GREEN PIP", texts.get(0));
        // With a best of 10,000, 10 % above is 11,000 and 30 % above is 13,000, and the value must
        // be a multiple of 100. The comma is stripped before parsing.
        int green = Integer.parseInt(texts.get(1).replace(",", ""));
        assertTrue(green + "", green >= 11000 && green <= 13000 && green % 100 == 0);
        assertEquals(Arrays.asList("1", "YOU", "10,000", "2"), texts.subList(2, 6));
        // Either text is accepted for the sign-in row.
        assertTrue(texts.contains("SIGN IN") || texts.contains("GET 20"));
        int purple = texts.indexOf("PURPLE PIP");
        // 80 % of 10,000 is 8,000, ranked fourth.
        assertEquals(Arrays.asList("8,000", "4"), texts.subList(purple + 1, purple + 3));

        // A low best meets fixed rivals; a lone player gets an invite row in place of a rival.
        Settings.bestWeeklyScore = 5000;
        // With a best of 5,000 the rivals are not scaled: green shows 20,000 in first place and
        // purple shows 0 in fourth.
        List<String> low = board(null);
        assertEquals(Arrays.asList("GREEN PIP", "20,000", "1", "YOU", "5,000", "2"), low.subList(0, 6));
        assertEquals(Arrays.asList("PURPLE PIP", "0", "4"), low.subList(low.indexOf("PURPLE PIP"), low.indexOf("PURPLE PIP") + 3));
        FacebookUser me = new FacebookUser("Me", 700, "me");
        // A friends array holding only the player gives that row ranked 1, followed by INVITE
        // FRIENDS.
        List<String> alone = board(new FacebookUser[] { me });
        assertEquals(Arrays.asList("ME", "700", "1", "INVITE FRIENDS"), alone.subList(0, 4));

    }

    /** The texts of a leaderboard built for the given friends (null: none loaded). */
    private List<String> board(FacebookUser[] friends)
    {
        // The dynamic proxy answers getFriends with the given array and every other call with
        // null; a call to a method with a primitive return type would fail when the null is
        // unboxed.
        FacebookInterface fb = (FacebookInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FacebookInterface.class },
                (proxy, method, args) -> method.getName().equals("getFriends") ? friends : null);
        // The menu is built on the current screen and its texts are read directly, without
        // navigating to it.
        return MenuDriver.texts(new LeaderboardMenu(m_Menus.screen(), 0, 1000, fb, m_Menus.app.game()));
    }
}
