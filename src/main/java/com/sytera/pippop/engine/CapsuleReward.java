/*
 * Draws capsule prizes by weight, counts which ones the player owns, and maps each prize to its
 * image. getRandomPrize picks from the weight table, processReward adds one to that prize's count
 * in Settings and saves, and hasUnlocked reads the same count back. The weight and name tables are
 * indexed by prize ordinal.
 */
package com.sytera.pippop.engine;

import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.texture.AVTextureRegion;

public class CapsuleReward {

    /**
     * Its 25 constants form five themed groups of five, and their ordinals index unlockedCapsule,
     * values and names.
     */
    public static enum Prize {

        PET1, PET2, PET3, PET4, PET5, SPORT1, SPORT2, SPORT3, SPORT4, SPORT5, INSECT1,
        INSECT2, INSECT3, INSECT4, INSECT5, FRUIT1, FRUIT2, FRUIT3, FRUIT4, FRUIT5,
        FOREST1, FOREST2, FOREST3, FOREST4, FOREST5
    };

    /**
     * Weights by ordinal: each group of five sums to 73.5, so the 25 usable entries total 367.5
     * and PET1 comes up 40 times in 367.5, near 11%. The last five are zero and match no Prize
     * constant, so they are never drawn.
     */
    private static double[] values = {

        40, 25, 5, 3, 0.5, 40, 25, 5, 3, 0.5,
        40, 25, 5, 3, 0.5, 40, 25, 5, 3, 0.5,
        40, 25, 5, 3, 0.5, 0, 0, 0, 0, 0
    };

    public static boolean hasUnlocked(Prize p) {

        // Owned once the count stored at this prize's ordinal reaches one.
        return Settings.unlockedCapsule[p.ordinal()] >= 1;
    }

    public static boolean canUse(int index) {
        // Only indices below 25 match a Prize constant; the last five entries of names fall
        // outside.
        return index < 25;
    }

    public static Prize getRandomPrize() {

        double maxValue = 0;

        for (int i = 0; i < values.length; i++) {
            maxValue += values[i];
        }

        // Picks a point along the summed weights, and the running total then finds the prize whose
        // band holds it: a draw of 50 passes PET1 at 40 and stops at PET2, whose total is 65.
        double randValue = Math.random() * maxValue;

        double trackValue = 0;

        for (int i = 0; i < maxValue; i++) {
            trackValue += values[i];

            if (trackValue > randValue) {
                return Prize.values()[i];
            }
        }

        // Reached only if the running total never exceeds the draw; it returns the last prize.
        return Prize.values()[Prize.values().length - 1];
    }

    public static void processReward(Prize prize) {

        // Adds one rather than setting a flag, so duplicates raise the count that getToyBonusScore
        // sums, and saves at once.
        Settings.unlockedCapsule[prize.ordinal()]++;
        Settings.save();
    }

    public static AVTextureRegion getPrizeImage(Prize prize) {
        AVTextureRegion textureRegion;
        switch (prize) {
            case FOREST1:
                textureRegion = Assets.menu2.getTextureRegion("woodland01");
                break;
            case FOREST2:
                textureRegion = Assets.menu2.getTextureRegion("woodland02");
                break;
            case FOREST3:
                textureRegion = Assets.menu2.getTextureRegion("woodland03");
                break;
            case FOREST4:
                textureRegion =Assets.menu2.getTextureRegion("woodland04");
                break;
            case FOREST5:
                textureRegion = Assets.menu2.getTextureRegion("woodland05");
                break;
            case FRUIT1:
                textureRegion = Assets.menu2.getTextureRegion("fruit01");
                break;
            case FRUIT2:
                textureRegion = Assets.menu2.getTextureRegion("fruit02");
                break;
            case FRUIT3:
                textureRegion = Assets.menu2.getTextureRegion("fruit03");
                break;
            case FRUIT4:
                textureRegion = Assets.menu2.getTextureRegion("fruit04");
                break;
            case FRUIT5:
                textureRegion = Assets.menu2.getTextureRegion("fruit05");
                break;
            case INSECT1:
                textureRegion = Assets.menu2.getTextureRegion("insects01");
                break;
            case INSECT2:
                textureRegion = Assets.menu2.getTextureRegion("insects02");
                break;
            case INSECT3:
                textureRegion = Assets.menu2.getTextureRegion("insects03");
                break;
            case INSECT4:
                textureRegion = Assets.menu2.getTextureRegion("insects04");
                break;
            case INSECT5:
                textureRegion = Assets.menu2.getTextureRegion("insects05");
                break;
            case PET1:
                textureRegion = Assets.menu2.getTextureRegion("pets01");
                break;
            case PET2:
                textureRegion = Assets.menu2.getTextureRegion("pets02");
                break;
            case PET3:
                textureRegion = Assets.menu2.getTextureRegion("pets03");
                break;
            case PET4:
                textureRegion = Assets.menu2.getTextureRegion("pets04");
                break;
            case PET5:
                textureRegion = Assets.menu2.getTextureRegion("pets05");
                break;
            case SPORT1:
                textureRegion = Assets.menu2.getTextureRegion("sports01");
                break;
            case SPORT2:
                textureRegion = Assets.menu2.getTextureRegion("sports02");
                break;
            case SPORT3:
                textureRegion = Assets.menu2.getTextureRegion("sports03");
                break;
            case SPORT4:
                textureRegion = Assets.menu2.getTextureRegion("sports04");
                break;
            case SPORT5:
                textureRegion = Assets.menu2.getTextureRegion("sports05");
                break;


            // Gives the same region as FRUIT1.
            default:
                textureRegion = Assets.menu2.getTextureRegion("fruit01");
                break;
        }
        return textureRegion;
    }

    /**
     * Display names by prize ordinal, so names[PET1.ordinal()] is the first entry.
     */
    public static String[] names = {"Dog", "Cat", "Goldfish", "Hamster", "Bunny", "Football", "Baseball", "Tennis",
        "Basketball", "Poolball", "Ladybird", "Spider", "Bee", "Butterfly", "Worm", "Apple", "Orange", "Pear", "Cherry", "Melon",
        "Hedgehog", "Badger", "Squirrel", "Racoon", "Fox", "Reindeer", "Snowman", "Present", "Elf", "Bauble"};
}
