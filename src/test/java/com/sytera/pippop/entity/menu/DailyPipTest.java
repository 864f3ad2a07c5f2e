/*
 * Checks the daily lucky pip. A guest start leads to DailyPipSelector, where a tap stops the
 * flashing pips on m_CurrentPip and NEXT stores that pip and the time it was chosen. The test then
 * scores the same three-in-a-row match with the chosen colour and with another colour and expects
 * exactly double. Finally it checks that shouldGetNewDaily turns true only for a pick made before
 * today's midnight.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridPos;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.ScoreManager;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.screens.MenuDriver;
import com.sytera.scene.Layer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The daily lucky pip: a tap stops the flashing pips, NEXT keeps the one shown for the day and
 * moves on, and that colour then scores double.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyPipTest
{
    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void tappedPipScoresDoubleToday()
    {
        m_Menus.startAsGuest();
        DailyPipSelector selector = m_Menus.await(DailyPipSelector.class);
        assertTrue(m_Menus.texts().contains("TAP TO STOP"));
        // The pips flash for 0.4 before the stopping tap, which can land anywhere on screen.
        m_Menus.app.run(0.4f);
        m_Menus.app.tap(0, 0);
        int chosen = (Integer) AppHarness.get(selector, "m_CurrentPip");
        m_Menus.app.run(1);
        // The pip read just after the tap must be the same one a second later, proving the
        // flashing stopped.
        assertEquals(chosen, AppHarness.get(selector, "m_CurrentPip"));
        assertTrue(m_Menus.texts().containsAll(Arrays.asList("x2", "NEXT")));
        assertFalse(m_Menus.texts().contains("TAP TO STOP"));

        long before = System.currentTimeMillis();
        m_Menus.tapText("NEXT");
        assertEquals(chosen, Settings.dailyLuckyPip);
        // The saved time must be no earlier than the moment before NEXT was tapped.
        assertTrue(Settings.lastDailyPipTime >= before);
        assertFalse(GameUtility.shouldGetNewDaily());
        m_Menus.await(LeaderboardMenu.class);

        // With seven types, chosen + 1 and chosen + 2 (mod 7) are two distinct types different
        // from chosen; for example, chosen 6 gives other 0 and royal 1. Neither colour scored is
        // the royal type.
        int other = (chosen + 1) % 7;
        Piece.setRoyalType((chosen + 2) % 7);
        assertEquals(2 * matchScore(other), matchScore(chosen));

        // A pick made before today's midnight makes a new one due.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // One millisecond before midnight counts as yesterday and makes a new pick due.
        Settings.lastDailyPipTime = midnight.getTimeInMillis() - 1;
        assertTrue(GameUtility.shouldGetNewDaily());
        // A pick at midnight exactly already counts as today.
        Settings.lastDailyPipTime = midnight.getTimeInMillis();
        assertFalse(GameUtility.shouldGetNewDaily());
    }

    /** The score of three plain pips of one type in a row, from fresh round multipliers. */
    private static int matchScore(int type)
    {
        // Game statics and both multipliers are reset first, so each call starts from the same
        // state and the two scores can be compared.
        GridUtility.resetStaticGameVariables();
        Settings.chainMultiplyer = 1;
        Settings.comboMultiplyer = 1;
        // Only row 0 of the 7 × 7 grid holds pieces, three of one type; the other cells are null.
        Piece[][] pieces = new Piece[7][7];
        for (int x = 0; x < 3; x++)
        {
            pieces[x][0] = new Piece(x, 0, type, false);
        }
        return ScoreManager.calculateScoreForMatchThatMakesSpecial(new GridPos(0, 0),
                Arrays.asList(new GridPos(0, 0), new GridPos(1, 0), new GridPos(2, 0)), new Layer(), false, GameColors.WHITE, pieces);
    }
}
