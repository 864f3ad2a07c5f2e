/*
 * Signs in as "me", fills the server inbox, and checks that hearts are taken one at a time and all
 * at once, counting both the energy and the server's accept calls. signInToLeaderboard is shared
 * with other tests: it sets the local account before start, gets past the daily pip and stops on
 * the leaderboard. accepted reads the calls the server received, so each check follows what was
 * sent, not only what the menu shows. Messages are added after sign-in, so the earlier inbox fetch
 * finds none.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.components.MessagePanel;
import com.sytera.scene.Layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The inbox lists the server's messages; a heart taken by a tap or by accept all gives one
 * heart each and is marked read on the server; a request for a heart gives none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void heartsTakenOneByOneAndAllAtOnce()
    {
        signInToLeaderboard(m_App);
        // At least one inbox fetch happened during sign-in, before any messages existed.
        assertTrue(LoginSteps.count(m_App, "message/inbox") > 0);
        m_App.server.addMessage("me", "ann", "ht", "");
        m_App.server.addMessage("me", "bob", "hr", "");
        m_App.server.addMessage("me", "ann", "ht", "");
        m_App.server.addMessage("me", "bob", "ht", "");
        // Addressed to "other", so it must not be listed: four panels are expected, not five.
        m_App.server.addMessage("other", "ann", "ht", "");
        // Full hearts, so the clock adds none; accepted hearts go past five.
        Settings.energy = 5;
        // The inbox was empty at sign-in, and the server is slow: the messages arrive only after
        // the menu has come in (the stand-in answers while holding its own lock).
        synchronized (m_App.server)
        {
            LoginSteps.tapButton(m_App, (Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_InfoBtn"));
            assertTrue(LoginSteps.shown(m_App));
            // Zero panels while the lock is held shows the menu drew without the reply; once the
            // block ends, the reply can arrive.
            assertEquals(0, m_App.count(MessagePanel.class));
        }
        // Four panels: the five messages less the one for "other".
        assertTrue(m_App.until(() -> m_App.count(MessagePanel.class) == 4, 3));
        assertTrue(m_App.shows("MESSAGES"));
        assertTrue(m_App.shows("ANN"));
        assertTrue(m_App.shows("Needs a heart!"));
        assertTrue(m_App.shows("Sent you a heart!"));

        // A tap on the last row (a heart from Bob; its top, clear of the accept all button)
        // takes that heart.
        List<MessagePanel> rows = m_App.all(MessagePanel.class);
        // Point (0, 45) in the row's own coordinates, turned into screen coordinates for the tap.
        Point top = rows.get(3).getGlobal(new Point(0, 45));
        m_App.tap((float) top.x, (float) top.y);
        // 5 becomes 6 from the single tapped heart.
        assertEquals(6, Settings.energy);
        assertTrue(m_App.until(() -> accepted().contains("4"), 2));

        // Accept all takes the two other hearts, not the request, and tells the server once.
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_AllBtn"));
        // 6 becomes 8 from the two hearts left; the request adds nothing.
        assertEquals(8, Settings.energy);
        // One accept call carries all three remaining ids, the request's included; with the
        // earlier call for "4" that makes two calls.
        assertTrue(m_App.until(() -> accepted().contains("1,2,3"), 2));
        assertEquals(2, accepted().size());
        for (MessagePanel row : rows)
        {
            // Every row, the request included, counts as sent after accept all.
            assertTrue(row.isMessageSent());
        }
        assertFalse(Settings.unreadMessages);

        // Opened again, the taken messages show as taken and give no more hearts.
        LoginSteps.close(m_App);
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof LeaderboardMenu && LoginSteps.shown(m_App), 4));
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_InfoBtn"));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof MessageMenu && LoginSteps.shown(m_App), 4));
        // One more frame before the panels are counted.
        m_App.run(1);
        assertEquals(4, m_App.count(MessagePanel.class));
        // No GET text means no row offers its heart again, and the energy stays 8.
        assertFalse(m_App.shows("GET"));
        assertEquals(8, Settings.energy);
    }

    /** Signs "me" (friends Ann and Bob) in at start and goes on to the leaderboard. */
    static void signInToLeaderboard(AppHarness app)
    {
        signInToLeaderboard(app, new String[][] { { "ann", "Ann" }, { "bob", "Bob" } });
    }

    /** Signs "me" with these {id, name} friends in at start; the daily pip, then the leaderboard. */
    static void signInToLeaderboard(AppHarness app, String[][] friends)
    {
        Session.setLocalAccount("me", "Me", "token", friends);
        app.start();
        assertTrue(app.until(() -> LoginSteps.menu(app) instanceof DailyPipSelector && LoginSteps.shown(app), 10));
        Settings.hasReset = false;
        // A tap anywhere on the daily pip screen brings up NEXT.
        app.tap(0, 0);
        assertTrue(app.until(() -> app.shows("NEXT"), 5));
        app.tapText("NEXT");
        assertTrue(app.until(() -> LoginSteps.menu(app) instanceof LeaderboardMenu && LoginSteps.shown(app), 5));
    }

    /** The mId fields of the message/accept calls the server received. */
    private List<String> accepted()
    {
        // Scans every received call in order; _f names the call and mId holds the ids given, so
        // one accept-all call yields a single entry such as "1,2,3".
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> fields : m_App.server.getReceived())
        {
            if ("message/accept".equals(fields.get("_f")))
            {
                ids.add(fields.get("mId"));
            }
        }
        return ids;
    }
}
