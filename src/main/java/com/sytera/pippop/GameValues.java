/*
 * Static tuning tables filled once in the static block when the class loads. Each level table is
 * indexed by player level (LEVEL_XP directly, the rest by level - 1), and all values follow simple
 * formulas. getTowerValue is computed on demand instead of stored, since tower levels have no
 * upper bound.
 */
package com.sytera.pippop;

/**
 * Tuning values of the game: round length, the level tables and the pip tower targets. The
 * player level runs from 1 to MAX_LEVEL (GameUtility.incrementPlayerLevel caps it there), so
 * every table below is long enough for each index that level can produce.
 */
public class GameValues
{
    /**
     * Highest player level; GameUtility, TopLevelBar, LevelUp and PipTopBar all stop at 101.
     */
    private static final int MAX_LEVEL = 101;

    /**
     * Length of a round in seconds. It is the starting Settings.timeRemaining and the full width
     * of the HUD time bar (bonus time may push the remaining time past it, the bar clamps).
     */
    public static int GAME_TIME = 60;

    /**
     * Experience needed to leave a level, indexed by Settings.level itself (1..MAX_LEVEL), so the
     * table has MAX_LEVEL + 1 entries. Entry 0 is never a real level. The top entry can never be
     * reached, so the level-up loop cannot step past MAX_LEVEL and the XP bar stays empty there.
     * A round earns 250 to about 700 exp (FinishMenu), so level 1 takes about two rounds.
     */
    public static int[] LEVEL_XP = new int[MAX_LEVEL + 1];

    /**
     * Gems granted on reaching a level, indexed by Settings.level - 1 after the level-up (LevelUp).
     */
    public static int[] LEVEL_REWARD = new int[MAX_LEVEL];

    /**
     * Unopened capsules granted on reaching a level, same index as LEVEL_REWARD: one, plus one
     * more on every fifth level and another on every tenth.
     */
    public static int[] LEVEL_CAPSULE_REWARD = new int[MAX_LEVEL];

    /**
     * Most capsule pieces that may appear in one round, indexed by Settings.level - 1 (Piece).
     */
    public static int[] CAPSULE_MAX = new int[MAX_LEVEL];

    /**
     * Chance that a newly spawned piece carries a capsule once the round is 10 s old, indexed by
     * Settings.level - 1 and compared with Math.random() (Piece).
     */
    public static double[] CAPSULE_PROBABILITY = new double[MAX_LEVEL];

    static
    {
        LEVEL_XP[0] = 0;
        for (int level = 1; level < MAX_LEVEL; level++)
        {
            // Grows by 100 per level: level 1 needs 500, level 2 needs 600, level 100 needs 10400.
            LEVEL_XP[level] = 500 + (level - 1) * 100;
        }
        // A target of Integer.MAX_VALUE acts as a stop no int experience total can exceed.
        LEVEL_XP[MAX_LEVEL] = Integer.MAX_VALUE;

        for (int i = 0; i < MAX_LEVEL; i++)
        {
            int level = i + 1;
            // Integer division adds one gem per ten levels: level 1 gives 5, level 10 gives 6,
            // level 101 gives 15.
            LEVEL_REWARD[i] = 5 + level / 10;
            // Level 5 gives 2, level 10 gives 3 (both bonuses), level 7 gives 1.
            LEVEL_CAPSULE_REWARD[i] = 1 + (level % 5 == 0 ? 1 : 0) + (level % 10 == 0 ? 1 : 0);
            // One more capsule allowed every 25 levels: i 0 to 24 gives 1, i=100 (level 101) gives
            // 5.
            CAPSULE_MAX[i] = 1 + i / 25;
            // Rises linearly from 0.004 at level 1 to 0.004 + 100 * 0.00006 = 0.01 at level 101.
            CAPSULE_PROBABILITY[i] = 0.004 + i * 0.00006;
        }
    }

    /**
     * Score a single round must reach to climb from tower level {@code level} to the next one
     * (FinishMenu, PipTower). The tower has no top, so this grows without bound and is clamped to
     * Integer.MAX_VALUE instead of overflowing.
     */
    public static int getTowerValue(int level)
    {
        // Done in long so a large level cannot wrap around; a negative level counts as 0, so level
        // 0 needs 20000 and level 5 needs 70000.
        long value = 20000L + 10000L * Math.max(0, level);
        return (int) Math.min(Integer.MAX_VALUE, value);
    }
}
