/*
 * Plays a guest into a round and checks what PLAY charges: one heart, a started heart timer, gems
 * for an unowned booster and one stock item for an owned one. It then leaves the round through the
 * pause menu and empties the hearts. Finally it checks that PLAY now opens the heart shop, with
 * energy and money unchanged. The Settings fields are set while the daily selector is up, before
 * the booster menu is reached.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.screens.MenuDriver;
import com.sytera.scene.Layer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PLAY takes a heart, starts the heart timer, charges the chosen boosters (gems for those not
 * owned, one from stock for owned ones) and starts a round; with no hearts it opens the heart
 * shop and charges nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRoundTest
{
    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void playTakesHeartAndCharges()
    {
        m_Menus.startAsGuest();
        m_Menus.await(DailyPipSelector.class);
        Settings.money = 10;
        Settings.energy = 5;
        // Only the tenth booster is in stock, so the first tapped booster must be paid with gems
        // and the tenth is taken from stock.
        Settings.boosterAmount = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
        m_Menus.dailyToBoosters();
        Layer[] boosters = (Layer[]) AppHarness.get(m_Menus.menu(), "m_BoosterButtons");
        m_Menus.app.tap(boosters[0]);
        m_Menus.app.tap(boosters[9]);

        // Taken before PLAY to give a lower bound for the timer check below.
        long before = System.currentTimeMillis();
        m_Menus.tapText("PLAY");
        // The round has started once no menu is current and the screen holds a grid manager.
        assertTrue(m_Menus.app.until(() -> m_Menus.menu() == null && AppHarness.get(m_Menus.screen(), "m_GridManager") != null, 3));
        assertEquals(4, Settings.energy);
        // The heart timer ends at least 480000 ms (eight minutes) after the moment taken before
        // the tap.
        assertTrue(Settings.energyTime >= before + 480000);
        // 10 - 8 = 2 gems went on the unowned first booster; the owned tenth cost no gems.
        assertEquals(8, Settings.money);
        assertEquals(0, Settings.boosterAmount[9]);
        // The first chosen booster is recorded in slot 0.
        assertEquals(Boosters.SUPER_PIPS, Settings.currentBoosters[0]);
        assertEquals(10, Settings.toBoosterWarning);
        assertEquals(AVSound.GAME_MUSIC, m_Menus.app.playingMusic());

        // Out of the round; with no hearts PLAY opens the heart shop.
        m_Menus.screen().togglePause(true);
        m_Menus.await(PauseMenu.class);
        m_Menus.tapText("EXIT");
        m_Menus.await(BoosterMenu.class);
        // Energy is cleared while the booster menu is up, so the next PLAY takes the no-hearts
        // path.
        Settings.energy = 0;
        m_Menus.tapText("PLAY");
        m_Menus.await(BuyHeartMenu.class);
        assertEquals(0, Settings.energy);
        // Money is still 8, so opening the heart shop charged nothing.
        assertEquals(8, Settings.money);
    }
}
