package com.sytera.pippop;



public class GameValues {
    public static int[] CAPSULE_MAX;
    public static double[] CAPSULE_PROBABILITY;
    public static int GAME_TIME;
    public static int[] LEVEL_CAPSULE_REWARD;
    public static int[] LEVEL_REWARD;
    public static int[] LEVEL_XP;
    public static int getTowerValue(int level) {return 0;}
}
