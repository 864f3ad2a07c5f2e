/*
 * Tests GridUtility's booster rules over the static Settings fields. clearBoosters drops chosen
 * boosters the player cannot afford, and getBoosterCost and chargeForBoosters charge gems for a
 * booster that is not owned and take one from stock for one that is. Each test sets money,
 * boosterAmount and currentBoosters before it calls the rules.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sytera.pippop.Settings;

import org.junit.Test;

/**
 * The rules under the booster menu and PLAY: unaffordable boosters dropped, boosters charged.
 */
public class BoosterRulesTest
{
    /**
     * Short name for an empty booster slot.
     */
    private static final Boosters N = Boosters.NONE;

    @Test
    public void dropsDearestUnownedUntilAffordable()
    {
        Settings.money = 7;
        Settings.boosterAmount = new int[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
        Settings.currentBoosters = new Boosters[] { Boosters.ROYAL_PIP, Boosters.SUPER_PIPS, Boosters.BONUS_TIME, Boosters.BONUS_FILLER, N };
        // 8 + 2 + 6 = 16 to pay (bonus time is owned): royal pip goes, then bonus filler.
        GridUtility.clearBoosters();
        // After the two drops, 2 gems are still owed, which 7 covers, so super pips stay.
        assertArrayEquals(new Boosters[] { N, Boosters.SUPER_PIPS, Boosters.BONUS_TIME, N, N }, Settings.currentBoosters);
        Settings.money = 0;
        // With 0 gems even the 2-gem super pips cannot be paid; bonus time stays because it is
        // owned.
        GridUtility.clearBoosters();
        assertArrayEquals(new Boosters[] { N, N, Boosters.BONUS_TIME, N, N }, Settings.currentBoosters);
    }

    @Test
    public void chargesGemsForUnownedAndStockForOwned()
    {
        Settings.money = 10;
        Settings.boosterAmount = new int[] { 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 };
        Settings.currentBoosters = new Boosters[] { Boosters.CRAZY_START, N, Boosters.SIX_PIPS, N, N };
        // Position 4 has one in stock and costs nothing; position 5 has none and costs 5 gems.
        assertEquals(0, GridUtility.getBoosterCost(4));
        assertEquals(5, GridUtility.getBoosterCost(5));
        GridUtility.chargeForBoosters();
        // 10 - 5 = 5: only the booster that is not owned is paid for in gems.
        assertEquals(5, Settings.money);
        // The owned booster's stock goes from 1 to 0, and position 5 stays at 0.
        assertEquals(0, Settings.boosterAmount[4]);
        assertEquals(0, Settings.boosterAmount[5]);
    }
}
