/*
 * Checks the drop game's rules directly on GameUtility and DropPrizes, without running the app.
 * Settings fields are static and are set by each test before use. The first test traces which drop
 * a play spends. The second repeats random board draws to show outer prizes never repeat and never
 * include centre-only or GEM prizes. The third applies every prize and measures exactly what it
 * changed.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Rules the drop game rests on: which drop a tap uses, how the board's prizes are drawn, what each pays. */
public class DropRulesTest
{
    @Test
    public void dailyDropIsUsedBeforeBoughtOnes()
    {
        Settings.playedDailyDrop = false;
        Settings.dropGamePlays = 1;
        assertTrue(GameUtility.canPlayDropGame());
        // consumeDrop returns true when it spent the free daily drop, leaving the bought count at
        // 1. The second call finds the daily drop spent, takes a bought play and returns false.
        assertTrue(GameUtility.consumeDrop());
        assertEquals(1, Settings.dropGamePlays);
        assertTrue(GameUtility.canPlayDropGame());
        assertFalse(GameUtility.consumeDrop());
        assertEquals(0, Settings.dropGamePlays);
        // With the daily drop played and no bought plays left, no game can start.
        assertFalse(GameUtility.canPlayDropGame());
    }

    @Test
    public void boardPrizesAreDistinctAndNeverGems()
    {
        // The draws are random, so the check runs 500 times. Each run builds a five-prize board:
        // the centre prize first, then four outer draws, each given the board built so far.
        Set<DropPrizes.Prize> centreOnly = EnumSet.of(DropPrizes.Prize.CAPSULE, DropPrizes.Prize.HEART_3);
        for (int n = 0; n < 500; n++)
        {
            DropPrizes.Prize[] board = new DropPrizes.Prize[] { DropPrizes.getCenterPize() };
            for (int i = 0; i < 4; i++)
            {
                DropPrizes.Prize p = DropPrizes.getOutCenterPrize(board);
                // An outer draw must not repeat any prize already on the board and must not be one
                // of the two centre-only prizes.
                assertFalse(Arrays.asList(board).contains(p));
                assertFalse(centreOnly.contains(p));
                board = Arrays.copyOf(board, board.length + 1);
                board[board.length - 1] = p;
            }
            for (DropPrizes.Prize p : board)
            {
                assertFalse(p.name().startsWith("GEM"));
            }
        }
    }

    @Test
    public void eachPrizePaysItsOwnReward()
    {
        Settings.loaded = false;
        Set<Integer> boosterSlots = new HashSet<Integer>();
        for (DropPrizes.Prize p : DropPrizes.Prize.values())
        {
            // Before each prize is applied, its boosters, energy, money and capsule count are
            // captured, so the deltas show exactly what that one prize paid.
            int[] before = Settings.boosterAmount.clone();
            int energy = Settings.energy;
            int money = Settings.money;
            int capsules = Settings.unopenedCapsules.size();
            DropPrizes.handlePrize(p);
            int changed = 0;
            for (int i = 0; i < before.length; i++)
            {
                if (Settings.boosterAmount[i] != before[i])
                {
                    assertEquals(before[i] + 1, Settings.boosterAmount[i]);
                    // boosterSlots gathers every booster index raised across all prizes, so its
                    // final size counts the distinct booster kinds that were paid.
                    boosterSlots.add(i);
                    changed++;
                }
            }
            String name = p.name();
            assertEquals(name.startsWith("BOOSTER") ? 1 : 0, changed);
            assertEquals(name.equals("CAPSULE") ? 1 : 0, Settings.unopenedCapsules.size() - capsules);
            assertEquals(name.startsWith("HEART") ? Integer.parseInt(name.substring(6)) : 0, Settings.energy - energy);
            // A GEM prize adds the number after its first four characters plus 3 to money, so a
            // name ending in 5 adds 8. Every other prize leaves money unchanged.
            assertEquals(name.startsWith("GEM") ? Integer.parseInt(name.substring(4)) + 3 : 0, Settings.money - money);
        }
        // Ten booster prizes, ten different boosters.
        assertEquals(10, boosterSlots.size());
    }
}
