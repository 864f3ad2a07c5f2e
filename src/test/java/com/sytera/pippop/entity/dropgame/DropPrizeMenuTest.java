/*
 * Plays bought drops back to back through the prize menu's DROPS button until none are left. The
 * daily drop is marked played, so each drop must come from the bought count. The test watches that
 * count fall one per landed pip, not per opened game. When it reaches zero, the same button leads
 * to the drop shop instead.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.BuyDropMenu;
import com.sytera.pippop.entity.menu.PipMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drop prize menu's DROPS plays again while plays are left, then opens the drop shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DropPrizeMenuTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void dropsPlaysAgainThenOpensTheShop()
    {
        m_App.start();
        DropSteps.toBoosters(m_App);
        // With the daily drop already played, a drop must spend a bought play. The count falls
        // from 2 to 1, and "use drop" is logged rather than "use daily drop".
        Settings.playedDailyDrop = true;
        Settings.dropGamePlays = 2;
        DropSteps.tapDropButton(m_App);
        DropGameScreen first = DropSteps.game(m_App);
        DropSteps.dropAndLand(m_App);
        assertEquals(1, Settings.dropGamePlays);
        assertTrue(DropSteps.events().contains("use drop|||0"));
        assertTrue(m_App.shows("YOU WON!"));
        assertTrue(m_App.shows("Your prize is ready to use!"));

        m_App.tapText("DROPS");
        m_App.run(2);
        assertEquals(PipMenu.Menu.MINI_GAME, DropSteps.next(m_App));
        // DROPS builds a new game screen, and opening it spends nothing: the count stays at 1
        // until the next pip is dropped.
        assertNotSame(first, DropSteps.game(m_App));
        assertEquals(1, Settings.dropGamePlays);
        DropSteps.dropAndLand(m_App);
        assertEquals(0, Settings.dropGamePlays);

        // With 0 plays left, DROPS opens the drop shop instead of another game.
        m_App.tapText("DROPS");
        m_App.run(2);
        assertTrue(DropSteps.menu(m_App) instanceof BuyDropMenu);
        assertTrue(m_App.shows("DROP SHOP"));
        assertTrue(m_App.shows("You have 0 drops. Get more!"));
    }
}
