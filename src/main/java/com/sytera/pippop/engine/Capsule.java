/*
 * Capsule colours are plain strings from a fixed list of seven. The no-argument constructor picks
 * a top, then a base drawn from the remaining six, so the two halves always differ.
 * getCapsuleColor filters the list against the exclusions and picks uniformly from what remains.
 */
package com.sytera.pippop.engine;

/**
 * An unopened capsule: the colour names of its top and base half. The names are the seven pip
 * colours as CapsuleMenu.colorFromString, Settings and the "capsule" + top + base piece art use.
 */
public class Capsule
{
    private static final String[] COLORS = { "Blue", "Green", "Orange", "Pink", "Purple", "Red", "Yellow" };

    public String top;
    public String base;

    /**
     * A capsule with a random top and a base of another colour.
     */
    public Capsule()
    {
        // An empty exclusion list leaves all seven colours open.
        this.top = getCapsuleColor(new String[] {});
        // Excluding the chosen top is what keeps the base a different colour.
        this.base = getCapsuleColor(new String[] { top });
    }

    public Capsule(String top, String base)
    {
        this.top = top;
        this.base = base;
    }

    /**
     * Random capsule colour that is none of {@code exclude}. Callers exclude at most two of the
     * seven colours; should every colour be excluded, any colour is returned rather than null,
     * since the menus call equals on the result.
     */
    public static String getCapsuleColor(String[] exclude)
    {
        // Sized for the worst case of no exclusions; only the first count entries are filled.
        String[] allowed = new String[COLORS.length];
        int count = 0;

        for (String color : COLORS)
        {
            boolean excluded = false;
            // A null exclusion array is treated as excluding nothing, and null entries in it match
            // no colour.
            for (int i = 0; exclude != null && i < exclude.length; i++)
            {
                if (color.equals(exclude[i]))
                {
                    excluded = true;
                    break;
                }
            }
            if (!excluded)
            {
                allowed[count++] = color;
            }
        }

        if (count == 0)
        {
            return COLORS[(int) (Math.random() * COLORS.length)];
        }
        // Math.random() is below 1, so the index runs from 0 to count - 1; excluding "Blue" leaves
        // six colours, each picked with chance 1/6.
        return allowed[(int) (Math.random() * count)];
    }
}
