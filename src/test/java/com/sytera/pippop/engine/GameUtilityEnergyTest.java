/*
 * Checks GameUtility's heart rules through Settings.energy and Settings.energyTime. useEnergy
 * spends a heart and starts an eight-minute countdown only if none is running. getTimeUntilEnergy
 * shows the remaining time as m:ss and grants one due heart per call, up to five. Each grant moves
 * the due time on by exactly eight minutes.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.pippop.Settings;
import org.junit.Test;

/**
 * Energy rules: spending a heart starts one 8-minute countdown, shown as m:ss; each due heart is
 * granted on its own call, up to five, the next due time following on from the last.
 */
public class GameUtilityEnergyTest
{
    private static final long EIGHT_MINUTES = 480000;

    @Test
    public void spendingStartsTheCountdownOnlyWhenNoneRuns()
    {
        Settings.energy = 5;
        // 0 means no countdown is running, so spending starts one.
        Settings.energyTime = 0;
        assertTrue(GameUtility.useEnergy());
        assertEquals(4, Settings.energy);
        long due = Settings.energyTime;
        // The due time is 480000 ms after now, allowing 2 s for the time between the call and the
        // check.
        assertEquals(EIGHT_MINUTES, due - System.currentTimeMillis(), 2000);
        assertTrue(GameUtility.useEnergy());
        // A second spend while the countdown runs leaves the due time unchanged.
        assertEquals(due, Settings.energyTime);

        Settings.energy = 0;
        // With no hearts the call returns false and spends nothing.
        assertFalse(GameUtility.useEnergy());
        assertEquals(0, Settings.energy);
    }

    @Test
    public void countdownReadsMinutesAndSeconds()
    {
        Settings.energy = 2;
        Settings.energyTime = System.currentTimeMillis() + 125500;
        // 125500 ms is 2 min 5.5 s, shown as 2:05 or 2:04 depending on how much time passes before
        // the call.
        assertTrue(GameUtility.getTimeUntilEnergy().matches("2:0[45]"));
        assertEquals(2, Settings.energy);
    }

    @Test
    public void dueHeartsComeOnePerCallUpToFive()
    {
        Settings.energy = 2;
        // 17 minutes overdue: enough for several grants, though only three fit under the cap of
        // five.
        long due = System.currentTimeMillis() - 17 * 60000;
        Settings.energyTime = due;
        // An empty string is returned on a call that grants a heart.
        assertEquals("", GameUtility.getTimeUntilEnergy());
        assertEquals(3, Settings.energy);
        GameUtility.getTimeUntilEnergy();
        GameUtility.getTimeUntilEnergy();
        assertEquals(5, Settings.energy);
        GameUtility.getTimeUntilEnergy();
        // At five hearts a further call grants nothing.
        assertEquals(5, Settings.energy);
        // Three grants moved the due time three times, by eight minutes each.
        assertEquals(due + 3 * EIGHT_MINUTES, Settings.energyTime);
    }
}
