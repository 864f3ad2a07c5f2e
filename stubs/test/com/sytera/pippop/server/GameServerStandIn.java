/*
 * Stand-in for the game's own server, which ServerManager reaches at SERVER_URL (the system
 * property "pippop.server"). It answers the functions ServerManager posts in the JSON shapes its
 * parsing code and LoginManager read, keeping users, saves, scores and messages in memory.
 * Test scope only.
 */
package com.sytera.pippop.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 taking POSTs of url-encoded form fields, "_f" naming the function
 * and "fId" the user (the token "fA" is not checked: there is no Facebook to check it with).
 * Every reply is {"fR": {...}} with "o" true on success:
 * <ul>
 * <li>user/create: "m" "account_created", or "account_exists" when the user is known (the save
 * is then kept); only user/create and user/save make a user known, a score post does not.</li>
 * <li>user/save ("s" the payload; creates the user if needed), score/post ("s" raises this
 * week's score, "l" the tower level), message/accept
 * ("mId", ids joined with commas) and aid/sendRequest ("rId" ids joined with commas, "c" the
 * code): "m" "success".</li>
 * <li>user/recover: "s" the last save as a JSON object (as a string if it is not one), or null;
 * "o" false and "m" "no_account" for an unknown user.</li>
 * <li>score/board ("f" ids joined with commas, "p" "-1" for last week): "b" [{"fId", "s", "l"}]
 * for each known or scored user among fId and f, numbers as strings, "s" 0 without a score that week;
 * "t" {"s": server time, "r": time of the next reset}, both Unix seconds.</li>
 * <li>message/inbox: "i" [{"mId", "sId", "c", "b", "d" (Unix seconds), "r" "0"}], the user's
 * messages not yet accepted.</li>
 * </ul>
 * A heart request ("hr") puts an "hr" message from the sender in each recipient's inbox;
 * accepting an "hr" message sends an "ht" (a heart) back to its sender. Weeks end on Monday
 * 00:00 UTC, when this week's scores become last week's. A missing fId answers "o" false, "m"
 * "no_user"; an unknown function "m" "unknown_function"; a malformed number "m" "bad_request";
 * error mode "m" "error".
 * <p>
 * Creating a stand-in starts it on a free port of 127.0.0.1. ServerManager reads its URL once, so
 * later stand-ins (loaded by the same class loader) take the same port and stop the one before.
 */
public class GameServerStandIn
{
    private static final long WEEK_SECONDS = 7L * 24 * 60 * 60;

    private static GameServerStandIn s_Running;
    private static int s_Port = 0;

    private HttpServer m_Server;
    private final Map<String, JsonObject> m_Saves = new HashMap<String, JsonObject>();
    private final Map<String, Integer> m_Levels = new HashMap<String, Integer>();
    private Map<String, Integer> m_ThisWeek = new HashMap<String, Integer>();
    private Map<String, Integer> m_LastWeek = new HashMap<String, Integer>();
    private long m_ResetTime = nextReset();
    private final List<JsonObject> m_Messages = new ArrayList<JsonObject>();
    private int m_NextMessageId = 1;
    private final List<Map<String, String>> m_Received = new ArrayList<Map<String, String>>();
    private boolean m_AnswerError = false;

    public GameServerStandIn()
    {
        start();
    }

    /**
     * Starts answering again after stop(), on the same URL.
     */
    public void start()
    {
        synchronized (GameServerStandIn.class)
        {
            if (m_Server != null)
            {
                return;
            }
            if (s_Running != null)
            {
                s_Running.stop();
            }
            try
            {
                m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s_Port), 0);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            m_Server.createContext("/", this::handle);
            m_Server.start();
            s_Port = m_Server.getAddress().getPort();
            s_Running = this;
        }
    }

    /**
     * Stops answering, so the URL is unreachable until start().
     */
    public void stop()
    {
        synchronized (GameServerStandIn.class)
        {
            if (m_Server != null)
            {
                m_Server.stop(0);
                m_Server = null;
                s_Running = null;
            }
        }
    }

    public String getUrl()
    {
        synchronized (GameServerStandIn.class)
        {
            return "http://127.0.0.1:" + s_Port + "/api";
        }
    }

    /**
     * Puts an unread message from senderId in toUserId's inbox; code "ht" is a heart, "hr" a
     * request for one.
     */
    public synchronized void addMessage(String toUserId, String senderId, String code, String body)
    {
        JsonObject message = new JsonObject();
        message.addProperty("to", toUserId);
        message.addProperty("mId", "" + (m_NextMessageId++));
        message.addProperty("sId", senderId);
        message.addProperty("c", code);
        message.addProperty("b", body);
        message.addProperty("d", "" + System.currentTimeMillis() / 1000);
        message.addProperty("r", "0");
        m_Messages.add(message);
    }

    /**
     * The payload of the user's last user/save (or user/create), or null.
     */
    public synchronized String getSave(String userId)
    {
        JsonObject user = m_Saves.get(userId);
        return (user == null || !user.has("s") ? null : user.get("s").getAsString());
    }

    /**
     * Every request's form fields, oldest first.
     */
    public synchronized List<Map<String, String>> getReceived()
    {
        return new ArrayList<Map<String, String>>(m_Received);
    }

    /**
     * While set, every function answers {"fR": {"o": false, "m": "error"}}.
     */
    public synchronized void setAnswerError(boolean answerError)
    {
        m_AnswerError = answerError;
    }

    /**
     * Ends the week now: this week's scores become last week's.
     */
    public synchronized void endWeek()
    {
        m_LastWeek = m_ThisWeek;
        m_ThisWeek = new HashMap<String, Integer>();
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body;
        try (InputStream in = exchange.getRequestBody())
        {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = parseForm(query == null ? body : query + "&" + body);
        JsonObject reply = new JsonObject();
        synchronized (this)
        {
            try
            {
                reply.add("fR", answer(fields));
            }
            catch (RuntimeException e)
            {
                reply.add("fR", result(false, "bad_request"));
            }
            m_Received.add(fields);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form)
    {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : form.split("&"))
        {
            if (!pair.isEmpty())
            {
                int eq = pair.indexOf('=');
                String key = (eq < 0 ? pair : pair.substring(0, eq));
                String value = (eq < 0 ? "" : pair.substring(eq + 1));
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JsonObject answer(Map<String, String> fields)
    {
        long now = System.currentTimeMillis() / 1000;
        while (now >= m_ResetTime)
        {
            endWeek();
            m_ResetTime += WEEK_SECONDS;
        }
        String function = fields.getOrDefault("_f", "");
        String user = fields.get("fId");
        if (m_AnswerError)
        {
            return result(false, "error");
        }
        if (user == null || user.isEmpty())
        {
            return result(false, "no_user");
        }
        switch (function)
        {
            case "user/create":
                if (m_Saves.containsKey(user))
                {
                    return result(true, "account_exists");
                }
                saveFor(user, fields.getOrDefault("s", ""));
                return result(true, "account_created");
            case "user/save":
                saveFor(user, fields.getOrDefault("s", ""));
                return result(true, "success");
            case "user/recover":
                return recover(user);
            case "score/post":
                postScore(user, fields);
                return result(true, "success");
            case "score/board":
                return board(user, fields, now);
            case "message/inbox":
                return inbox(user);
            case "message/accept":
                accept(user, fields.getOrDefault("mId", ""));
                return result(true, "success");
            case "aid/sendRequest":
                for (String to : fields.getOrDefault("rId", "").split(","))
                {
                    if (!to.isEmpty())
                    {
                        addMessage(to, user, fields.getOrDefault("c", "hr"), "");
                    }
                }
                return result(true, "success");
            default:
                return result(false, "unknown_function");
        }
    }

    private static JsonObject result(boolean ok, String message)
    {
        JsonObject fR = new JsonObject();
        fR.addProperty("o", ok);
        fR.addProperty("m", message);
        return fR;
    }

    /**
     * A user is known once it has a save entry; an empty payload means no save yet.
     */
    private void saveFor(String user, String payload)
    {
        JsonObject entry = new JsonObject();
        if (!payload.isEmpty())
        {
            entry.addProperty("s", payload);
        }
        m_Saves.put(user, entry);
    }

    private JsonObject recover(String user)
    {
        JsonObject entry = m_Saves.get(user);
        if (entry == null)
        {
            return result(false, "no_account");
        }
        JsonObject fR = new JsonObject();
        fR.addProperty("o", true);
        JsonElement save = null;
        if (entry.has("s"))
        {
            String payload = entry.get("s").getAsString();
            try
            {
                save = JsonParser.parseString(payload).getAsJsonObject();
            }
            catch (RuntimeException e)
            {
                save = new JsonPrimitive(payload);
            }
        }
        fR.add("s", save);
        return fR;
    }

    private void postScore(String user, Map<String, String> fields)
    {
        if (fields.containsKey("s"))
        {
            m_ThisWeek.merge(user, Integer.parseInt(fields.get("s")), Math::max);
        }
        if (fields.containsKey("l"))
        {
            m_Levels.merge(user, Integer.parseInt(fields.get("l")), Math::max);
        }
    }

    private JsonObject board(String user, Map<String, String> fields, long now)
    {
        Map<String, Integer> week = ("-1".equals(fields.get("p")) ? m_LastWeek : m_ThisWeek);
        List<String> ids = new ArrayList<String>(Collections.singletonList(user));
        ids.addAll(Arrays.asList(fields.getOrDefault("f", "").split(",")));
        JsonArray entries = new JsonArray();
        List<String> listed = new ArrayList<String>();
        for (String id : ids)
        {
            boolean scored = m_ThisWeek.containsKey(id) || m_LastWeek.containsKey(id) || m_Levels.containsKey(id);
            if ((m_Saves.containsKey(id) || scored) && !listed.contains(id))
            {
                listed.add(id);
                JsonObject entry = new JsonObject();
                entry.addProperty("fId", id);
                entry.addProperty("s", "" + week.getOrDefault(id, 0));
                entry.addProperty("l", "" + m_Levels.getOrDefault(id, 0));
                entries.add(entry);
            }
        }
        JsonObject time = new JsonObject();
        time.addProperty("s", "" + now);
        time.addProperty("r", "" + m_ResetTime);
        JsonObject fR = result(true, "success");
        fR.add("b", entries);
        fR.add("t", time);
        return fR;
    }

    private JsonObject inbox(String user)
    {
        JsonArray items = new JsonArray();
        for (JsonObject message : m_Messages)
        {
            if (message.get("to").getAsString().equals(user) && message.get("r").getAsString().equals("0"))
            {
                JsonObject item = message.deepCopy();
                item.remove("to");
                items.add(item);
            }
        }
        JsonObject fR = result(true, "success");
        fR.add("i", items);
        return fR;
    }

    private void accept(String user, String ids)
    {
        List<String> accepted = Arrays.asList(ids.split(","));
        for (JsonObject message : new ArrayList<JsonObject>(m_Messages))
        {
            if (message.get("to").getAsString().equals(user) && accepted.contains(message.get("mId").getAsString())
                    && message.get("r").getAsString().equals("0"))
            {
                message.addProperty("r", "1");
                if (message.get("c").getAsString().equals("hr"))
                {
                    addMessage(message.get("sId").getAsString(), user, "ht", "");
                }
            }
        }
    }

    /**
     * The next Monday 00:00 UTC, in Unix seconds.
     */
    private static long nextReset()
    {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        return now.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toEpochSecond();
    }
}
