/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after, then calls
 * WebAccess.postRequest against it. /api replies with the request method, the Content-Type header
 * and the body joined by spaces, so the test reads back exactly what was sent; /fail replies 500.
 */
package com.sytera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Form posts against a tiny local server that echoes what it was sent.
 */
public class WebAccessTest
{
    private HttpServer m_Server;
    private String m_Url;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // the URL.
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Server.createContext("/api", exchange ->
        {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m_Server.createContext("/fail", exchange ->
        {
            // A response length of -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        m_Server.start();
        m_Url = "http://127.0.0.1:" + m_Server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        m_Server.stop(0);
    }

    @Test
    public void postsUrlEncodedFieldsAndReturnsTheBody()
    {
        String result = WebAccess.postRequest(new WebData[]{
                new WebData("_f", "score/post"),
                new WebData("n", "a&b c=é")
        }, m_Url + "/api");
        // Fields are form-encoded in UTF-8 and joined by '&' in array order: '/' becomes %2F, '&'
        // becomes %26, a space becomes '+', '=' becomes %3D, and é becomes its two UTF-8 bytes
        // %C3%A9.
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 _f=score%2Fpost&n=a%26b+c%3D%C3%A9", result);
    }

    @Test
    public void failureReturnsNull()
    {
        assertNull(WebAccess.postRequest(new WebData[]{new WebData("_f", "x")}, m_Url + "/fail"));
        // Once the server is stopped the connection itself fails, and that also gives null instead
        // of an exception.
        m_Server.stop(0);
        assertNull(WebAccess.postRequest(new WebData[]{new WebData("_f", "x")}, m_Url + "/api"));
    }
}
