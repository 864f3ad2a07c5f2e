/*
 * Takes an unrated player at level 3 with 700 exp through one round to a level up and then to the
 * rate prompt. It checks that YES starts the market intent for this package, sets hasRated and
 * leaves the boosters on screen. The LevelUp play button must be tapped before the prompt appears.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After a level up an unrated player is asked to rate; yes opens the market, then boosters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RateMenuTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void yesOpensMarketThenBoosters()
    {
        m_App.start();
        AfterRound.toGame(m_App);
        Settings.level = 3;
        Settings.exp = 700;
        Settings.towerLevel = 10;
        Settings.playedDailyDrop = true;
        // Set to false so this run reaches the prompt, which is expected only for a player who has
        // not rated.
        Settings.hasRated = false;
        Settings.unopenedCapsules.clear();
        AfterRound.playRound(m_App, 5000);
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof LevelUp && AfterRound.menu(m_App).isOnScreen(), 3));
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof RateMenu && AfterRound.menu(m_App).isOnScreen(), 3));
        assertTrue(m_App.shows("RATE US"));

        m_App.tapText("YES");
        // Robolectric records the activity started by the tap; the next one must be the market
        // view.
        Intent market = shadowOf(m_App.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the running package name, not a fixed id.
        assertEquals("market://details?id=" + m_App.activity.getPackageName(), market.getDataString());
        assertTrue(Settings.hasRated);
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof BoosterMenu, 3));
    }
}
