/*
 * Holds one leaderboard entry in public fields and sorts by score, highest first, through
 * compareTo. The constructor leaves prevScore, level and picture unset for other code to fill.
 */
package com.sytera.facebook;

import com.badlogic.gdx.graphics.Texture;
import com.sytera.core.AVGame;
import com.sytera.scene.transitions.DelayedCode;

/**
 * A Facebook friend (or the player) on the weekly board. The natural order is by score, highest
 * first, so a sorted friends array lists rank 1 first; the leaderboard shows position + 1 and
 * WeeklyBest takes the entry after the player as the one just overtaken. Equal scores keep their
 * order (Arrays.sort on objects is stable).
 */
public class FacebookUser implements Comparable<FacebookUser>
{
    public String id;
    public String name;
    public int score;
    public int prevScore;
    public int level;
    public Texture picture;

    public FacebookUser(String name, int score, String id)
    {
        this.name = name;
        this.score = score;
        this.id = id;
    }

    /**
     * Profile pictures come from the Graph API over the network, which the sign-in service here
     * does not serve, so picture stays null and the menus keep their placeholder pips.
     */
    public void loadPicture(AVGame game)
    {
    }

    /**
     * Runs code once a picture is there: at once if it already is. Callers set this only while
     * picture is null, and no picture is ever fetched, so then it never runs.
     */
    public void setOnPictureLoaded(DelayedCode code)
    {
        // With a null picture the code is dropped, not stored, so no later picture can trigger it.
        if (picture != null)
        {
            code.codeToRun();
        }
    }

    @Override
    public int compareTo(FacebookUser other)
    {
        // The arguments are swapped to get descending order. Integer.compare avoids the overflow
        // that other.score - score would hit with scores such as 2147483647 and -1.
        return Integer.compare(other.score, score);
    }
}
