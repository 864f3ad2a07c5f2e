/*
 * Gives a guest 10 gems and some owned boosters, then taps booster buttons and slots, checking
 * Settings.currentBoosters and the top bar's gems after each step. Prices count only for chosen
 * boosters the player does not own, and a tap is refused when that sum would pass the money.
 * Settings.money itself never changes; the top bar shows it less the chosen paid boosters.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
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
 * Setting boosters: a tap puts a booster in the first free slot or takes it out, owned ones are
 * free, a paid one the player can't afford with the others chosen is refused, five slots at most,
 * and a slot's tap empties it; the gems shown leave out the price of the chosen paid boosters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetBoostersTest
{
    /**
     * Shorthand for an empty slot.
     */
    private static final Boosters N = Boosters.NONE;

    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void fillsSlotsWithinMoney()
    {
        m_Menus.startAsGuest();
        m_Menus.await(DailyPipSelector.class);
        Settings.money = 10;
        // Owned at positions 2, 3, 7 and 9; every other position costs gems.
        Settings.boosterAmount = new int[] { 0, 0, 1, 1, 0, 0, 0, 1, 0, 1 };
        m_Menus.dailyToBoosters();

        booster(0); // super pips, 2 gems
        assertTrue(m_Menus.texts().contains("SUPER PIPS: start with 3 special pips"));
        booster(8); // bonus filler, 6 gems
        // 10 - (2 + 6) = 2.
        assertEquals("2", gemsShown());
        booster(5); // six pips, 5 gems: 13 > 10, refused
        booster(1); // bonus time, 3 gems: 11 > 10, refused
        booster(9); // royal pip, owned
        assertSlots(Boosters.SUPER_PIPS, Boosters.BONUS_FILLER, Boosters.ROYAL_PIP, N, N);
        booster(0); // out again
        // Without super pips the paid sum is 6 + 3 = 9, within 10; it takes the first slot, which
        // super pips left free.
        booster(1); // now 9 gems: in the first free slot
        assertSlots(Boosters.BONUS_TIME, Boosters.BONUS_FILLER, Boosters.ROYAL_PIP, N, N);
        // 10 - 9 = 1.
        assertEquals("1", gemsShown());
        booster(2);
        booster(3);
        booster(7); // owned, but the five slots are full
        assertSlots(Boosters.BONUS_TIME, Boosters.BONUS_FILLER, Boosters.ROYAL_PIP, Boosters.PERCENT_10_BONUS, Boosters.FLAVOUR_PIP);

        // Tapping the second circle empties it, removing bonus filler and freeing its 6 gems: 10 -
        // 3 = 7.
        m_Menus.app.tap(((Layer[]) AppHarness.get(m_Menus.menu(), "m_BoosterCircles"))[1]);
        assertSlots(Boosters.BONUS_TIME, N, Boosters.ROYAL_PIP, Boosters.PERCENT_10_BONUS, Boosters.FLAVOUR_PIP);
        assertEquals("7", gemsShown());
        // Choosing boosters spends nothing yet.
        assertEquals(10, Settings.money);
    }

    private void booster(int position)
    {
        m_Menus.app.tap(((Layer[]) AppHarness.get(m_Menus.menu(), "m_BoosterButtons"))[position]);
    }

    private String gemsShown()
    {
        // A frame first, so the top bar redraws the new total; its first text is the gem count.
        m_Menus.app.frame();
        return MenuDriver.texts((Layer) AppHarness.get(m_Menus.screen(), "m_TopBar")).get(0);
    }

    private static void assertSlots(Boosters... slots)
    {
        assertArrayEquals(slots, Settings.currentBoosters);
    }
}
