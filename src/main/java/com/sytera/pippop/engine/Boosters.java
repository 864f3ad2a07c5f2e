/*
 * Kinds of booster a slot can hold; NONE marks an empty slot.
 */
package com.sytera.pippop.engine;

public enum Boosters {
    NONE, SUPER_PIPS, BONUS_TIME, BONUS_STARTER, BONUS_FILLER, FINAL_DOUBLER, SIX_PIPS, PERCENT_10_BONUS, ROYAL_PIP, FLAVOUR_PIP, CRAZY_START
}
