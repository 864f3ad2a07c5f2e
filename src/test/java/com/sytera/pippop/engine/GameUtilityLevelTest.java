/*
 * Checks GameUtility.incrementPlayerLevel against the GameValues tables: exp below a level's
 * threshold changes nothing, reaching it gives one level and sets exp to 0, and the level stops at
 * 101. It also checks that the reward and capsule tables have a positive entry for every level
 * from 1 to 101.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertEquals;

import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import org.junit.Test;

/**
 * Level-up rules over the GameValues tables: one level per threshold reached, surplus exp
 * dropped, and no level past 101 however much exp there is.
 */
public class GameUtilityLevelTest
{
    @Test
    public void levelChangesOnlyAtTheThreshold()
    {
        Settings.level = 1;
        // One exp short of the level 1 threshold.
        Settings.exp = GameValues.LEVEL_XP[1] - 1;
        GameUtility.incrementPlayerLevel();
        assertEquals(1, Settings.level);

        // 40 over the threshold gives level 2, and the surplus is dropped to 0.
        Settings.exp = GameValues.LEVEL_XP[1] + 40;
        GameUtility.incrementPlayerLevel();
        assertEquals(2, Settings.level);
        assertEquals(0, Settings.exp);
    }

    @Test
    public void topLevelIsCappedAndEveryLevelHasItsRewards()
    {
        Settings.level = 100;
        // Exactly the level 100 threshold gives level 101.
        Settings.exp = GameValues.LEVEL_XP[100];
        GameUtility.incrementPlayerLevel();
        assertEquals(101, Settings.level);

        // However large the exp, level 101 stays and exp is cleared.
        Settings.exp = 50000000;
        GameUtility.incrementPlayerLevel();
        assertEquals(101, Settings.level);
        assertEquals(0, Settings.exp);

        // What LevelUp and Piece read for every reachable level must exist and grant something.
        for (int level = 1; level <= 101; level++)
        {
            // The tables are read at level - 1, so each needs at least 101 entries; a shorter one
            // fails with an exception here.
            assertEquals(true, GameValues.LEVEL_REWARD[level - 1] > 0 && GameValues.LEVEL_CAPSULE_REWARD[level - 1] > 0);
            assertEquals(true, GameValues.CAPSULE_MAX[level - 1] > 0 && GameValues.CAPSULE_PROBABILITY[level - 1] > 0);
        }
    }
}
