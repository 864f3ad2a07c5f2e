/*
 * Checks the finish menu after a signed-in round. Friend "ann" is given 20000 and a round of 30000
 * is played, so the player passes her and sets new weekly and all-time bests. The test checks the
 * settings, the texts shown, and the score post to the server. It then checks the shared post's
 * name and caption, and that NEXT leads to WeeklyBest.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A signed-in round ends on the finish menu; SHARE posts the score, NEXT shows the friend passed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FinishMenuTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void finishShowsScoreSharesAndGoesOn()
    {
        AfterRound.signIn();
        m_App.start();
        AfterRound.toGame(m_App);
        // 20000 is below the round's 30000, which is what sets overTakenSomeOne.
        AfterRound.friend(m_App, "ann").score = 20000;
        Settings.towerLevel = 3;
        AfterRound.playRound(m_App, 30000);

        // No pieces popped: no bonus. A new weekly best adds 50 exp to the base 250.
        assertEquals(30000, Settings.score);
        assertEquals(30000, Settings.bestWeeklyScore);
        assertEquals(30000, Settings.bestEverScore);
        // 250 + 50 = 300 exp.
        assertEquals(300, Settings.exp);
        assertTrue(Settings.overTakenSomeOne);
        for (String text : new String[] { "YOUR SCORE!", "30,000", "WEEKLY BEST", "BEST EVER", "300", "SCORE", "POP BONUS" })
        {
            // The failure message lists every text on screen.
            assertTrue(text + " in " + m_App.texts(), m_App.shows(text));
        }
        // The score request may arrive a little later, so it is polled for up to 2.
        assertTrue(m_App.until(() -> AfterRound.received(m_App, "_f", "score/post", "fId", "me", "s", "30000"), 2));

        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_ShareBtn");
        // The share is the last post recorded by the sign-in Session.
        Bundle post = com.facebook.Session.getPosted().get(com.facebook.Session.getPosted().size() - 1);
        assertEquals("New score!", post.getString("name"));
        // The caption uses the same grouped form, "30,000", as the screen.
        assertEquals("I just scored 30,000 points! Can you beat me?", post.getString("caption"));

        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        // WeeklyBest may take a moment to appear after NEXT, so it is polled for up to 3.
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof WeeklyBest, 3));
        assertTrue(m_App.shows("NEW WEEKLY BEST"));
        assertEquals(new java.util.ArrayList<String>(), m_App.errors());
    }
}
