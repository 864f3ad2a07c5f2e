/*
 * Plays a signed-in round that reaches the tower target, then follows the tower screen. The tower
 * level and piece list must grow by one, the new level must be posted to the server, and friends
 * must be listed with their levels. A tap on the topper must leave to the boosters. At the end the
 * screen's menu pip is sent off, on and off again in the middle of its drop, and the test checks
 * that no errors were logged. Settings and friend levels are set before the round, because the
 * tower reads them when it opens.
 */
package com.sytera.pippop.entity.menu.piptower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.AfterRound;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menuDropper.DropDownPip;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A score at the tower target adds a piece, sends the level, names friends; PLAY leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PipTowerTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void newTowerPieceFriendsAndPlay()
    {
        AfterRound.signIn();
        m_App.start();
        AfterRound.toGame(m_App);
        AfterRound.friend(m_App, "ann").level = 1;
        AfterRound.friend(m_App, "bob").level = 3;
        Settings.towerLevel = 1;
        // One existing piece, so a new piece makes the list two long.
        Settings.towerPips = new ArrayList<Integer>(Arrays.asList(2));
        // getTowerValue(1) is 30,000.
        AfterRound.playRound(m_App, 30000);
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        // The tower is up once the screen's m_Tower field is set.
        assertTrue(m_App.until(() -> AppHarness.get(m_App.screen(), "m_Tower") != null, 3));
        m_App.run(1.5f);

        assertEquals(2, Settings.towerLevel);
        assertEquals(2, Settings.towerPips.size());
        assertFalse(Settings.hasNewTowerLevel);
        // Polls for a score/post request whose fId is "me" and whose level "l" is "2"; the
        // arguments after the action are key/value pairs.
        assertTrue(m_App.until(() -> AfterRound.received(m_App, "_f", "score/post", "fId", "me", "l", "2"), 2));
        // Friends appear with their own levels, 1 and 3, and the player appears with the new level
        // 2.
        for (String text : new String[] { "PIP TOWER", "LEVEL 1", "ANN FRIEND", "LEVEL 3", "BOB", "LEVEL 2", "COMPLETE!" })
        {
            assertTrue(text + " in " + m_App.texts(), m_App.shows(text));
        }
        m_App.run(3);
        // "40,000 PTS" must be shown, with its thousands separator, once the tower's animations
        // have run.
        assertTrue(m_App.texts().toString(), m_App.shows("40,000 PTS"));

        // The PLAY label pulses from its full size up.
        assertTrue(m_App.findText("PLAY").scaleX >= 1);
        // No week has ended, so leaving goes to the boosters rather than the weekly results.
        Settings.nextReset = System.currentTimeMillis() + 86400000L;
        // Also cleared, so no pending weekly result redirects the exit.
        Settings.hasReset = false;
        // m_Topper is looked up on the tower object, not on the current menu, because the tower is
        // not a menu.
        AfterRound.tapButton(m_App, AppHarness.get(m_App.screen(), "m_Tower"), "m_Topper");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof BoosterMenu, 3));
        // Leaving removes the tower from the screen.
        assertNull(AppHarness.get(m_App.screen(), "m_Tower"));

        // A menu pip sent off during its drop neither lands nor reports its entry.
        DropDownPip pip = (DropDownPip) AppHarness.get(m_App.screen(), "m_Pip");
        // Leave, enter and leave again within one frame, so the second leave comes while the drop
        // started by enterScreen is still running.
        pip.leaveScreen();
        pip.enterScreen();
        pip.leaveScreen();
        m_App.run(2);
        // An empty error list shows that the interrupted drop raised nothing.
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
