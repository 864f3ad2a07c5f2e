/*
 * Keeps player level, energy, daily drop plays and booster bookkeeping in the static fields of
 * Settings. Energy is a count with a refill deadline: useEnergy starts an 8-minute timer when
 * energy drops below 5. getTimeUntilEnergy formats the wait and, once the deadline passes, grants
 * the refill. Booster slots map to positions 0..9 through two matching tables.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AVGame;
import com.sytera.core.AnalyticsControl;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.network.ServerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameUtility {


    private static int boostersUsed = 0;

    public static void incrementPlayerLevel() {

        // Each level-up resets exp to zero, so any surplus is dropped: with a threshold of 100,
        // exp 130 gives level+1 and exp 0.
        while ( Settings.exp >= GameValues.LEVEL_XP[Settings.level] ) {

            Settings.exp = 0;
            Settings.level++;
        }

        // Level is capped at 101, with exp held at zero.
        if ( Settings.level >= 101 ) {
            Settings.level = 101;

            Settings.exp = 0;
        }
    }

    public static boolean shouldGetNewDaily() {

        Date lastDaily = new Date( Settings.lastDailyPipTime );

        Calendar c = Calendar.getInstance();
        // Zeroing the clock fields gives local midnight today; a daily is due when the last one
        // came before it.
        c.set( Calendar.HOUR_OF_DAY, 0 );
        c.set( Calendar.MINUTE, 0 );
        c.set( Calendar.SECOND, 0 );
        c.set( Calendar.MILLISECOND, 0 );

        Date today = c.getTime();

        return lastDaily.before( today );
    }

    public static boolean useEnergy() {

        if ( Settings.energy > 0 ) {

            Settings.energy--;

            if ( Settings.energy < 5 ) {

                // Starts a timer only when none is pending, so a later spend does not push back a
                // refill already under way; 480000 ms is 8 minutes.
                if ( Settings.energyTime < System.currentTimeMillis() ) {

                    Settings.energyTime = System.currentTimeMillis() + ( 480000 );
                }
            }

            return true;
        }
        else {
            return false;
        }
    }

    public static String getTimeUntilEnergy() {

        String s = "";
        long curTime = System.currentTimeMillis();

        // While the deadline is ahead it returns m:ss: 65000 ms left gives 65 s, then 1 min and 5
        // s, so "1:05".
        if ( Settings.energyTime > curTime ) {

            int seconds = (int) ( ( Settings.energyTime - curTime ) / 1000 );
            int mins = seconds / 60;
            seconds -= mins * 60;

            s = mins + ":" + ( seconds < 10 ? "0" : "" ) + seconds;
        }
        else {

            // Past the deadline it returns an empty string, grants one energy and moves the
            // deadline 8 minutes past the old one; after a long wait each call adds one until
            // energy reaches 5.
            if ( Settings.energy < 5 ) {

                Settings.energy++;
                Settings.energyTime += 480000;
            }
        }

        return s;
    }

    public static int getPositionFromBooster( Boosters b ) {

        // Every constant is mapped, with NONE mapped to -1, so unboxing a lookup of any constant
        // never meets null; getBoosterFromPosition holds the inverse.
        Map<Boosters, Integer> boostMap = new HashMap<Boosters, Integer>();

        boostMap.put( Boosters.SUPER_PIPS, 0 );
        boostMap.put( Boosters.BONUS_TIME, 1 );
        boostMap.put( Boosters.PERCENT_10_BONUS, 2 );
        boostMap.put( Boosters.FLAVOUR_PIP, 3 );
        boostMap.put( Boosters.CRAZY_START, 4 );
        boostMap.put( Boosters.SIX_PIPS, 5 );
        boostMap.put( Boosters.FINAL_DOUBLER, 6 );
        boostMap.put( Boosters.BONUS_STARTER, 7 );
        boostMap.put( Boosters.BONUS_FILLER, 8 );
        boostMap.put( Boosters.ROYAL_PIP, 9 );
        boostMap.put( Boosters.NONE, -1 );

        return boostMap.get( b );
    }

    public static Boosters getBoosterFromPosition( int position ) {

        Map<Integer, Boosters> boostMap = new HashMap<Integer, Boosters>();

        boostMap.put( 0, Boosters.SUPER_PIPS );
        boostMap.put( 1, Boosters.BONUS_TIME );
        boostMap.put( 2, Boosters.PERCENT_10_BONUS );
        boostMap.put( 3, Boosters.FLAVOUR_PIP );
        boostMap.put( 4, Boosters.CRAZY_START );
        boostMap.put( 5, Boosters.SIX_PIPS );
        boostMap.put( 6, Boosters.FINAL_DOUBLER );
        boostMap.put( 7, Boosters.BONUS_STARTER );
        boostMap.put( 8, Boosters.BONUS_FILLER );
        boostMap.put( 9, Boosters.ROYAL_PIP );

        // Positions outside 0..9 give null.
        return boostMap.get( position );
    }

    public static int getToyBonusScore() {

        int capsuleCount = 0;

        for ( int i = 0; i < Settings.unlockedCapsule.length; i++ ) {

            capsuleCount += Settings.unlockedCapsule[i];
        }

        // 100 points per capsule owned, capped at 100000, which is reached at 1000 capsules.
        int value = capsuleCount * 100;

        if ( value > 100000 ) {
            value = 100000;
        }

        return value;
    }

    public static boolean canPlayDropGame() {

        // The free daily play counts first; after it, a play needs a positive dropGamePlays
        // balance.
        return !Settings.playedDailyDrop || Settings.dropGamePlays > 0;
    }


    /**
     * Returns true when the free daily play is used and false when a bought play is spent; it
     * decrements without a check, so it relies on canPlayDropGame having returned true.
     */
    public static boolean consumeDrop() {
        boolean b;

        if ( !Settings.playedDailyDrop ) {

            Settings.playedDailyDrop = true;
            b = true;
        }
        else {

            Settings.dropGamePlays--;
            b = false;
        }

        return b;
    }


    public static void trackUsedBoosters(AnalyticsControl analytics) {

        for ( int i = 0; i < Settings.currentBoosters.length; i++ ) {

            // Sends one analytics event per filled slot, labelled with the booster's enum name.
            if ( Settings.currentBoosters[i] != Boosters.NONE )

                analytics.trackEvent("booster used", Settings.currentBoosters[i].toString(), "", 0L);
        }
    }

    public static int getBoostersUsed() {
        int count = 0;
        for ( int i = 0; i < Settings.currentBoosters.length; i++ ) {
            if ( Settings.currentBoosters[i] != Boosters.NONE )
                count++;
        }
        return count;
    }


    public static boolean isSmallScreen() {

        return AVGame.getScreenHeight() <= 1080;
    }

    public static void testForNewScores(FacebookUser[] friends) {

        // Refetches friend scores only when the last fetch is more than an hour old.
        if ( Settings.lastScoreFetch < System.currentTimeMillis() - ( 60 * 60 * 1000 ) ) {

            ServerManager.loadFriendScores( friends );
        }

    }
}
