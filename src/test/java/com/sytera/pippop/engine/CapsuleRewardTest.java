/*
 * Draws 60000 capsule prizes and checks that each prize's count is close to its expected share.
 * The weight for each prize comes from its ordinal modulo 5, so prizes are taken to run in sets of
 * five.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertEquals;

import com.sytera.pippop.engine.CapsuleReward.Prize;

import org.junit.Test;

/**
 * Capsule toys are drawn with the weights 40/25/5/3/0.5 for the five toys of each set.
 */
public class CapsuleRewardTest
{
    private static final double[] SET_WEIGHTS = { 40, 25, 5, 3, 0.5 };
    private static final int DRAWS = 60000;

    @Test
    public void eachToyComesUpInProportionToItsWeight()
    {
        // One counter per Prize ordinal.
        int[] counts = new int[Prize.values().length];
        for (int i = 0; i < DRAWS; i++)
        {
            counts[CapsuleReward.getRandomPrize().ordinal()]++;
        }
        // Five sets of weights summing to 73.5 give a total of 367.5.
        double total = 5 * (40 + 25 + 5 + 3 + 0.5);
        for (int i = 0; i < counts.length; i++)
        {
            // For example, a weight-40 toy expects 60000 × 40 / 367.5 ≈ 6531, and a weight-0.5 toy
            // expects ≈ 81.6, allowed ± 5 × 9.04 + 1 ≈ 46.
            double expected = DRAWS * SET_WEIGHTS[i % 5] / total;
            // Five standard deviations (about the square root of the count) either side.
            assertEquals(Prize.values()[i].toString(), expected, counts[i], 5 * Math.sqrt(expected) + 1);
        }
    }
}
