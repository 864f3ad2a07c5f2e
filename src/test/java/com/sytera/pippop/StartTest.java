/*
 * Starts the activity and checks the title sequence. A title pip moves, the login screen then
 * shows its texts and plays menu music, and no errors are logged. The test also checks that a
 * fresh install's weekly reset time falls on the coming Monday at midnight, and that the
 * activity's Google Play manager is the same object as its googleGameService field. The screen,
 * texts and music are printed so a run shows what was on screen.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.screens.LoginScreen;
import com.sytera.pippop.entity.title.TitlePip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts from AVActivity to its title screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void startsToTitleScreen()
    {
        m_App.start();
        // Four title pips are expected, and their starting x positions are saved so that movement
        // can be detected.
        List<TitlePip> pips = m_App.all(TitlePip.class);
        assertEquals(4, pips.size());
        float[] xs = new float[4];
        for (int i = 0; i < 4; i++)
        {
            xs[i] = pips.get(i).getX();
        }
        // One title pip hops aside to change colour after three seconds.
        assertTrue(m_App.until(() -> moved(pips, xs), 5));
        // Two more frames let the screen settle before its texts and music are read.
        m_App.run(2);
        // These lines only print, so that a test run shows what was on screen.
        System.out.println("Screen: " + m_App.screen().getClass().getSimpleName());
        System.out.println("Texts:  " + m_App.texts());
        System.out.println("Music:  " + m_App.playingMusic());
        assertTrue(m_App.screen() instanceof LoginScreen);
        assertTrue(m_App.shows("play with friends"));
        assertTrue(m_App.shows("GUEST PLAY"));
        assertEquals(AVSound.MENU_MUSIC, m_App.playingMusic());
        // An empty list means the start logged no errors.
        assertEquals(new ArrayList<String>(), m_App.errors());

        // A fresh install's week ends at the coming Monday 00:00, so the start-up reset has nothing to do.
        Calendar reset = Calendar.getInstance();
        reset.setTimeInMillis(Settings.nextReset);
        assertEquals(Calendar.MONDAY, reset.get(Calendar.DAY_OF_WEEK));
        // Each field is non-negative, so a sum of 0 means hour, minute and second are all 0.
        assertEquals(0, reset.get(Calendar.HOUR_OF_DAY) + reset.get(Calendar.MINUTE) + reset.get(Calendar.SECOND));
        // The reset falls strictly within the coming seven days.
        assertTrue(Settings.nextReset > System.currentTimeMillis() && Settings.nextReset < System.currentTimeMillis() + 7 * 86400000L);
        assertFalse(Settings.hasReset);
        // The activity's start, stop and results reach the Google Play service it made.
        assertSame(m_App.activity.getGooglePlayManager(), AppHarness.get(m_App.activity, "googleGameService"));
    }

    /**
     * Returns true as soon as any pip's x differs from its saved value, and false if none has
     * moved.
     */
    private static boolean moved(List<TitlePip> pips, float[] xs)
    {
        for (int i = 0; i < xs.length; i++)
        {
            if (pips.get(i).getX() != xs[i])
            {
                return true;
            }
        }
        return false;
    }
}
