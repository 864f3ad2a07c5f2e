/*
 * Runs ServerManager's score, save and failure paths over HTTP (WebAccess) against a local
 * GameServerStandIn started before each test. Calls are asynchronous, so each test polls a
 * condition with waitFor: the server's received requests, the saved data, Settings.nextReset or
 * Settings.failedUpload. Settings and ServerManager user data are static, so start resets the
 * fields the tests read and logs in as ME, and stop clears local settings before shutting the
 * server down.
 */
package com.sytera.pippop.engine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytera.facebook.FacebookUser;
import com.sytera.network.WebAccess;
import com.sytera.network.WebData;
import com.sytera.pippop.Settings;
import com.sytera.pippop.server.GameServerStandIn;
import com.sytera.scene.transitions.StringDelayedCode;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ServerManager over HTTP (WebAccess) against the game server stand-in.
 */
public class ServerManagerTest
{
    private static final String ME = "11";
    private GameServerStandIn m_Server;

    @Before
    public void start()
    {
        m_Server = new GameServerStandIn();
        System.setProperty("pippop.server", m_Server.getUrl());
        Settings.failedUpload = 0;
        Settings.bestWeeklyScore = 0;
        Settings.nextReset = 0;
        ServerManager.setUserData(ME, "token", null);
    }

    @After
    public void stop()
    {
        ServerManager.clearLocalSettings();
        m_Server.stop();
    }

    @Test
    public void submittedScoreComesBackOnTheBoardRankedFirst()
    {
        // Posts friend 22's score of 900 straight to the server; together with this player's own
        // score this makes the two requests waited for.
        WebAccess.postRequest(new WebData[]{new WebData("_f", "score/post"), new WebData("fId", "22"), new WebData("s", "900")}, m_Server.getUrl());
        ServerManager.submitScore(1500);
        waitFor(() -> m_Server.getReceived().size() == 2);
        FacebookUser[] friends = {new FacebookUser("Bob", 0, "22"), new FacebookUser("Me", 0, ME)};
        ServerManager.loadFriendScores(friends);
        // nextReset is set when the friend scores have loaded, so it is the signal that the
        // friends array has been filled in.
        waitFor(() -> Settings.nextReset != 0);
        // The array comes back sorted by score, so ME, with 1500, moves from index 1 to index 0.
        assertEquals(ME, friends[0].id);
        assertEquals(1500, friends[0].score);
        assertEquals(900, friends[1].score);
        assertEquals(1500, Settings.bestWeeklyScore);
    }

    @Test
    public void sentSaveDataIsRecovered()
    {
        ServerManager.sendSaveData("{\"sID\":\"abc\",\"time\":\"42\"}");
        waitFor(() -> m_Server.getSave(ME) != null);
        final String[] result = new String[1];
        ServerManager.loadSaveData(new StringDelayedCode()
        {
            @Override
            public void codeToRun(String data)
            {
                result[0] = data;
            }
        });
        waitFor(() -> result[0] != null);
        // Backslashes are stripped from the returned text before it is parsed as JSON.
        JsonObject fR = JsonParser.parseString(result[0].replace("\\", "")).getAsJsonObject().getAsJsonObject("fR");
        assertEquals("abc", fR.getAsJsonObject("s").get("sID").getAsString());
    }

    @Test
    public void unreachableServerLeavesTheScoreAsFailedUpload()
    {
        // The server is stopped first, so the upload fails and the score is kept in failedUpload.
        m_Server.stop();
        ServerManager.submitScore(700);
        waitFor(() -> Settings.failedUpload == 700);
    }

    private static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms for up to 10 s, then asserts the condition, so a timeout fails the
        // test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            LockSupport.parkNanos(5000000);
        }
        assertTrue(condition.getAsBoolean());
    }
}
