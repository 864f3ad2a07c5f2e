/*
 * Checks over 2000 tries that Capsule.getCapsuleColor never returns either excluded colour and
 * always returns one of the seven known colours, and that a new Capsule never has the same colour
 * on top and base.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * Capsule colours avoid the excluded ones, and a new capsule has two different halves.
 */
public class CapsuleTest
{
    private static final List<String> COLORS = Arrays.asList("Blue", "Green", "Orange", "Pink", "Purple", "Red", "Yellow");

    @Test
    public void getCapsuleColorNeverReturnsAnExcludedColour()
    {
        for (int i = 0; i < 2000; i++)
        {
            // i % 7 and (i / 7) % 7 go through all 49 ordered pairs, including both slots holding
            // the same colour.
            String[] exclude = { COLORS.get(i % 7), COLORS.get((i / 7) % 7) };
            String c = Capsule.getCapsuleColor(exclude);
            assertTrue(COLORS.contains(c));
            assertTrue(!c.equals(exclude[0]) && !c.equals(exclude[1]));

            // Random, so it is checked on each of the 2000 tries.
            Capsule capsule = new Capsule();
            assertNotEquals(capsule.top, capsule.base);
        }
    }
}
