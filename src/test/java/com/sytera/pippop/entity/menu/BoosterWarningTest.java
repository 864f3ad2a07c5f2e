/*
 * Plays a guest through the booster tutorial and then the booster warning, which are reached by
 * setting the static warning counter to 1 before PLAY. MenuDriver starts the app, waits for each
 * menu class and taps texts, fields and bar buttons. inRound tells when a round has begun. Energy
 * and money are checked at each step to show what the tutorial, the warning and its X each cost.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.screens.MenuDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * After plays without boosters the first PLAY shows the booster tutorial, whose OK starts a round
 * with a free crazy start; later ones show the booster warning, whose button goes back to the
 * boosters and whose X plays anyway. A shop opened over the warning returns to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoosterWarningTest
{
    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void tutorialFirstThenWarning()
    {
        m_Menus.startAsGuest();
        m_Menus.await(DailyPipSelector.class);
        Settings.money = 0;
        Settings.energy = 5;
        Settings.seenBoosterTutorial = false;
        // With the counter at 1 and the tutorial unseen, PLAY shows the tutorial instead of the
        // warning. It resets the counter to 10 and leaves energy untouched while it shows.
        Settings.toBoosterWarning = 1;
        m_Menus.dailyToBoosters();

        m_Menus.tapText("PLAY");
        m_Menus.app.run(1);
        assertTrue(m_Menus.texts().contains("FREE BOOSTER"));
        assertEquals(5, Settings.energy);
        assertEquals(10, Settings.toBoosterWarning);
        // No menu change while the tutorial shows.
        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.app.run(1);
        assertTrue(m_Menus.menu() instanceof BoosterMenu);
        m_Menus.tapText("OK");
        assertTrue(m_Menus.app.until(this::inRound, 3));
        assertEquals(Boosters.CRAZY_START, Settings.currentBoosters[0]);
        // The tutorial's OK fills the first booster slot with CRAZY_START. It spends one energy (5
        // to 4) and no gems.
        assertEquals(4, Settings.energy);
        assertEquals(0, Settings.money);

        m_Menus.screen().togglePause(true);
        m_Menus.await(PauseMenu.class);
        m_Menus.tapText("EXIT");
        m_Menus.await(BoosterMenu.class);
        // The counter is set back to 1, and the tutorial has now been seen, so PLAY shows the
        // warning.
        Settings.toBoosterWarning = 1;
        m_Menus.tapText("PLAY");
        m_Menus.await(BoosterWarningMenu.class);
        // The bar's m_Back2 over the warning opens the gem shop. Closing the shop returns to the
        // warning, and m_Boost goes back to the boosters.
        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.await(BuyGemMenu.class);
        m_Menus.tapField("m_CloseBtn");
        m_Menus.await(BoosterWarningMenu.class);
        m_Menus.tapField("m_Boost");
        m_Menus.await(BoosterMenu.class);

        Settings.toBoosterWarning = 1;
        m_Menus.tapText("PLAY");
        m_Menus.await(BoosterWarningMenu.class);
        // Showing the warning costs nothing. Its X starts the round and only then spends energy,
        // from 4 to 3.
        assertEquals(4, Settings.energy);
        m_Menus.tapField("m_CloseBtn");
        assertTrue(m_Menus.app.until(this::inRound, 3));
        assertEquals(3, Settings.energy);
    }

    /**
     * A round is running when no menu is shown and the screen has a grid manager.
     */
    private boolean inRound()
    {
        return m_Menus.menu() == null && AppHarness.get(m_Menus.screen(), "m_GridManager") != null;
    }
}
