/*
 * Tests how Settings.setDataFromCloud treats a cloud save: a save from another install is merged
 * into local progress, and a newer save from this install replaces it. Settings is static, so
 * @Before writes the same local progress before each test. Saves are built as flat JSON objects
 * with string values. The tests assert field by field which local values survive, which are summed
 * and which are taken from the cloud.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sytera.pippop.engine.Capsule;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules in Settings.setDataFromCloud: replace a newer save of this install, merge another's. */
public class SettingsCloudTest
{
    @Before
    public void localProgress()
    {
        // Every test starts from these same static values, because earlier tests in the run change
        // them.
        Settings.loaded = false;
        Settings.money = 100;
        Settings.level = 5;
        Settings.exp = 40;
        Settings.bestEverScore = 500;
        Settings.dailyLuckyPip = 2;
        Settings.dropGamePlays = 3;
        Arrays.fill(Settings.boosterAmount, 1);
        Arrays.fill(Settings.unlockedCapsule, 1);
        Settings.unopenedCapsules.clear();
        // One unopened capsule locally, so merges can be seen to add to the list and replaces to
        // drop it.
        Settings.unopenedCapsules.add(new Capsule("Blue", "Red"));
    }

    @Test
    public void mergeWithMissingKeysAddsNothing()
    {
        // A save from another install that has only time and sID must leave every count unchanged.
        Settings.setDataFromCloud(json("time", "1", "sID", "install B"));
        assertEquals(100, Settings.money);
        assertEquals(2, Settings.dailyLuckyPip);
        assertEquals(3, Settings.dropGamePlays);
        assertEquals(1, Settings.boosterAmount[0]);
        assertEquals(1, Settings.unlockedCapsule[0]);
        assertEquals(1, Settings.unopenedCapsules.size());
        // The sID of the save is taken even though nothing else changed.
        assertTrue(Settings.getCloudData().contains("\"sID\":\"install B\""));
    }

    @Test
    public void mergeSumsCountsKeepsBestHigherLevelAndCloudLuckyPip()
    {
        // Counts are summed, for example money 100 + 250 = 350, ba4 1 + 2 = 3 and uc1 1 + 5 = 6.
        // The best score keeps 500 over 300, and level 3 loses to the local 5, so the local exp of
        // 40 stays too.
        Settings.setDataFromCloud(json("time", "1", "sID", "install C", "mon", "250", "bes", "300", "lv", "3", "xp", "90",
                "dlp", "4", "ba4", "2", "uc1", "5", "ucc2", "1", "uct0", "Green", "ucb0", "Pink"));
        assertEquals(350, Settings.money);
        assertEquals(500, Settings.bestEverScore);
        assertEquals(5, Settings.level);
        assertEquals(40, Settings.exp);
        // The lucky pip is a colour: the cloud's is taken, not summed.
        assertEquals(4, Settings.dailyLuckyPip);
        assertEquals(3, Settings.boosterAmount[4]);
        assertEquals(6, Settings.unlockedCapsule[1]);
        // The capsule from the save is added after the local one, at index 1.
        assertEquals("Green", Settings.unopenedCapsules.get(1).top);

        // Level 7 beats the local 5, so level and exp come from the save together (7 and 12), and
        // the best score of 900 beats 500.
        Settings.setDataFromCloud(json("time", "1", "sID", "install D", "lv", "7", "xp", "12", "bes", "900"));
        assertEquals(7, Settings.level);
        assertEquals(12, Settings.exp);
        assertEquals(900, Settings.bestEverScore);
    }

    @Test
    public void newerSaveOfThisInstallReplaces()
    {
        // The first call adopts "install A" as this install's sID, as the first test shows for
        // install B, so the next save counts as this install's own.
        Settings.setDataFromCloud(json("time", "1", "sID", "install A"));
        // Its time is now, newer than the time 1 save, so the whole save replaces local progress.
        Settings.setDataFromCloud(json("time", "" + System.currentTimeMillis(), "sID", "install A", "mon", "30", "lv", "2", "xp", "5",
                "ba0", "4", "ucc2", "1", "uct0", "Green", "ucb0", "Pink"));
        // It replaces rather than merges: money is 30, not 130, and booster 0 is 4, not 5.
        assertEquals(30, Settings.money);
        assertEquals(2, Settings.level);
        assertEquals(5, Settings.exp);
        assertEquals(4, Settings.boosterAmount[0]);
        // The local capsule is gone, and only the saved one is left.
        assertEquals(1, Settings.unopenedCapsules.size());
        assertArrayEquals(new String[] { "Green", "Pink" }, new String[] { Settings.unopenedCapsules.get(0).top, Settings.unopenedCapsules.get(0).base });
    }

    /**
     * Builds a JSON object from key, value pairs with every value as a string; an odd number of
     * arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static JsonObject json(String... kv)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
        {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
