/*
 * Checks that ServerManager.loadFriendScores places the server's weekly reset on the local clock,
 * using a small HTTP server on loopback that answers every request. The reply carries one time
 * 3600 s after the local now and another 10800 s after it. The reset is expected 7200 s, their
 * difference, from the local start time. The call returns before its result is set, so the test
 * polls Settings.nextReset.
 */
package com.sytera.pippop.engine.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.Settings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The server's reset time is moved onto the local clock, whatever the two clocks' offset. */
public class FriendScoresClockTest
{
    @Test
    public void nextResetIsInLocalClockTime() throws Exception
    {
        // A server whose clock runs an hour ahead and whose week ends two of its hours from now.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request gets a reply built from the time at which it arrives.
        server.createContext("/", exchange ->
        {
            long now = System.currentTimeMillis() / 1000;
            byte[] reply = ("{\"fR\":{\"o\":true,\"b\":[],\"t\":{\"s\":\"" + (now + 3600) + "\",\"r\":\"" + (now + 10800) + "\"}}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port; the property points ServerManager at it.
        System.setProperty("pippop.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        try
        {
            // Cleared so the polling loop below can tell when the load has set it.
            Settings.nextReset = 0;
            ServerManager.setUserData("me", "token", null);
            long start = System.currentTimeMillis();
            ServerManager.loadFriendScores(new FacebookUser[0]);
            while (Settings.nextReset == 0 && System.currentTimeMillis() < start + 5000)
            {
                Thread.sleep(10);
            }
            // 7200 s = 10800 - 3600; the 3000 ms margin allows for request and polling time.
            assertEquals(start + 7200 * 1000L, Settings.nextReset, 3000);
        }
        finally
        {
            server.stop(0);
        }
    }
}
