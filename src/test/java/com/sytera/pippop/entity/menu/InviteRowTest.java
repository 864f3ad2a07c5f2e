/*
 * Checks inviting friends from the leaderboard. The player signs in with an empty friend list, so
 * the leaderboard offers the invite row. After "cat" is added to the local account, INVITE FRIENDS
 * must post an apprequests dialog with the English invite text addressed to cat, and the server
 * must receive the same request.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A player signed in without friends gets an invite row on the leaderboard; it opens the
 * invite dialog with the translated message, and the invited friends reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InviteRowTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void inviteRowSendsTranslatedInvite()
    {
        // The empty array gives a sign-in with no friends, which is what brings up the invite row.
        MessagesTest.signInToLeaderboard(m_App, new String[0][]);
        // Cat has joined the sign-in service since the list loaded: the dialog offers Cat.
        Session.setLocalAccount("me", "Me", "token", new String[][] { { "cat", "Cat" } });
        m_App.tapText("INVITE FRIENDS");
        // The server request may come a little later, so it is polled for up to 3 until exactly
        // one has been sent.
        assertTrue(m_App.until(() -> LoginSteps.count(m_App, "aid/sendRequest") == 1, 3));
        Bundle dialog = Session.getPosted().get(Session.getPosted().size() - 1);
        assertEquals("apprequests", dialog.getString("action"));
        assertEquals("Come and pop pips with me!", dialog.getString("message"));
        assertEquals("cat", dialog.getString("to"));
        assertTrue(AfterRound.received(m_App, "_f", "aid/sendRequest", "fId", "me", "rId", "cat"));
    }
}
