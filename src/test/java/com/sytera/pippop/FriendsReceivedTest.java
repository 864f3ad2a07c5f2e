/*
 * Seeds the server with two friends' scores before start and signs in an account with those two
 * friends. It plants an old next-reset time in preferences, then starts the app and waits for the
 * reset time the server gives. Friends must then be sorted by score with the player last, carrying
 * their server scores and levels.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.facebook.FacebookUser;

import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Friends arriving from the sign-in service get their server scores, ranked, and set the next reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsReceivedTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void friendScoresAndNextResetArrive()
    {
        // f2 is posted with level 3 and f1 with no level, through the same request path the app
        // uses.
        LoginSteps.post(m_App, "_f", "score/post", "fId", "f2", "s", "900", "l", "3");
        LoginSteps.post(m_App, "_f", "score/post", "fId", "f1", "s", "400");
        // With a weekly best of 0, the player ranks below both friends.
        Settings.bestWeeklyScore = 0;
        Session.setLocalAccount("me", "Me", "token", new String[][] { { "f1", "Ann" }, { "f2", "Bob" } });
        // A stored reset on another weekday, so the server's must replace it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Pip pop", 0).edit().putLong("nextReset", 1000).commit();
        // The stand-in's week ends on Monday 00:00 UTC.
        long monday = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toEpochSecond() * 1000;
        m_App.start();
        // next() skips today, so on a Monday the expected reset is a week away; 5 s of tolerance
        // absorbs small timing differences.
        assertTrue(m_App.until(() -> Math.abs(Settings.nextReset - monday) < 5000, 5));
        FacebookUser[] friends = m_App.activity.getFacebookManager().getFriends();
        // Highest score first: f2 with 900 and level 3, then f1 with 400, then the player.
        assertEquals("f2", friends[0].id);
        assertEquals(900, friends[0].score);
        assertEquals(3, friends[0].level);
        assertEquals("f1", friends[1].id);
        assertEquals(400, friends[1].score);
        assertEquals("me", friends[2].id);
    }
}
