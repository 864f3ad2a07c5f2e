/*
 * Static client for the game server. Each request is a form post through WebAccess to SERVER_URL,
 * made of an "_f" action name plus the stored user id ("fId") and access token ("fA"). setUserData
 * stores those credentials and enables server use. Until then, and after clearLocalSettings, each
 * call returns at once, and calls that take a callback run it straight away, passing null where it
 * takes a string. Each request runs on a new thread of its own, so callbacks run on that thread,
 * and each JSON reply carries its result in an "fR" object. Score replies update FacebookUser
 * entries and Settings fields, while inbox replies fill a message cache guarded by its own lock.
 */
package com.sytera.pippop.engine.network;

import com.sytera.core.AVGame;
import com.sytera.facebook.FacebookUser;
import com.sytera.network.WebAccess;
import com.sytera.network.WebData;
import com.sytera.pippop.Settings;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.StringDelayedCode;
import com.sytera.utils.AVDebug;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerManager {

    /**
     * The server address can be set with the pippop.server system property; otherwise the built-in
     * default is used.
     */
    private static final String SERVER_URL = System.getProperty("pippop.server", "https://game-server.example/api");
    private static final String LOCAL_SERVER_URL = "http://203.0.113.13/local/api";

    private static String s_UserId;
    private static String s_AccessToken;

    private static List<ServerMessage> s_CachedMessages = new ArrayList<ServerMessage>();
    /**
     * Gate for every request; true only between setUserData and clearLocalSettings.
     */
    private static boolean s_CanUseServer = false;

    public static void setUserData(String userId, String accessToken, AVGame game) {
        s_AccessToken = accessToken;
        s_UserId = userId;
        s_CanUseServer = true;

        // Warns when the build points at the in-office server
        if (LOCAL_SERVER_URL.equals(SERVER_URL)) {
            game.getBase().getNativeControlManager().toastMessage("using inoffice server do not release!!!");
        }
    }

    /**
     * The cache is cleared under its lock, so the clear cannot interleave with an inbox load that
     * is updating the cache.
     */
    public static void clearLocalSettings() {
        s_AccessToken = null;
        s_UserId = null;
        s_CanUseServer = false;
        synchronized (s_CachedMessages) {
            s_CachedMessages.clear();
        }
    }

    /**
     * A level of 0 is not sent. The post also carries Settings.bestWeeklyScore as read when the
     * thread runs, and any failed or non-"success" reply stores the level in
     * Settings.failedUploadTower.
     */
    public static void submitTowerLevel(final int towerLevel) {
        if (!s_CanUseServer || towerLevel == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "score/post"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("l", "" + towerLevel),
                        new WebData("s", "" + Settings.bestWeeklyScore)
                };
                try {
                    String result = WebAccess.postRequest(data, SERVER_URL);
                    // After an empty reply is recorded, parsing still goes on; a null or empty
                    // reply then fails to parse into an object and lands in the catch, which
                    // stores the same value.
                    if ((result == null || result.isEmpty())) {
                        Settings.failedUploadTower = towerLevel;
                    }
                    JsonElement element = new Gson().fromJson(result, JsonElement.class);
                    if (!element.getAsJsonObject().get("fR").getAsJsonObject().get("m").getAsString().equals("success")) {
                        Settings.failedUploadTower = towerLevel;
                    }
                } catch (Exception e) {
                    Settings.failedUploadTower = towerLevel;
                }

            }
        }).start();

    }

        /**
         * Same post as submitTowerLevel with the roles swapped: the score argument is sent with
         * the current Settings.towerLevel, and failures store the score in Settings.failedUpload.
         */
        public static void submitScore(final int score) {
        if (!s_CanUseServer || score == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "score/post"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("s", "" + score),
                        new WebData("l", "" + Settings.towerLevel)
                };
                try {
                    String result = WebAccess.postRequest(data, SERVER_URL);
                    if ((result== null || result.isEmpty())) {
                        Settings.failedUpload = score;
                    }
                    JsonElement element = new Gson().fromJson(result, JsonElement.class);
                    if (!element.getAsJsonObject().get("fR").getAsJsonObject().get("m").getAsString().equals("success")) {
                        Settings.failedUpload = score;
                    }
                } catch (Exception e) {
                    Settings.failedUpload = score;
                }

            }
        }).start();

    }

    /**
     * Sets prevScore on each friend whose id appears in the "b" board array, then runs dc on the
     * worker thread.
     */
    public static void loadLastWeeksScores(final FacebookUser[] friends, final DelayedCode dc) {
        if (!s_CanUseServer) {
            dc.codeToRun();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Slot 3 is left null and filled once the friend id string is built.
                WebData[] data = new WebData[]{
                        new WebData("_f", "score/board"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        null,
                        new WebData("p", "-1")
                };


                // Each id is followed by a comma, so ids 1 and 2 give "1,2,", and an empty array
                // sends an empty string.
                String friendString = "";
                for (int i = 0; i < friends.length; i++) {
                    friendString += friends[i].id + ",";
                }
                data[3] = new WebData("f", friendString);

                String result = WebAccess.postRequest(data, SERVER_URL);
                try {
                    JsonElement element = new Gson().fromJson(result, JsonElement.class);
                    JsonArray arr = element.getAsJsonObject().get("fR").getAsJsonObject().get("b").getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) {
                        String fId = arr.get(i).getAsJsonObject().get("fId").getAsString();
                        String s = arr.get(i).getAsJsonObject().get("s").getAsString();
                        // Scores arrive as strings; a value that is not a number throws, which
                        // ends the whole loop in the catch.
                        int score = Integer.parseInt(s);

                        // Every friend with a matching id is updated, so duplicate ids in the
                        // array each get the score.
                        for (int j = 0; j < friends.length; j++) {
                            if (friends[j].id.equals(fId)) {
                                friends[j].prevScore = score;
                            }
                        }
                    }
                    dc.codeToRun();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Refreshes this week's scores and levels for the friends, reconciles the player's best weekly
     * score with the server, sorts the array and sets Settings.nextReset.
     */
    public static void loadFriendScores(final FacebookUser[] friends) {
        if (!s_CanUseServer)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch time is stamped and saved before the request, so it is recorded even
                // when the request fails.
                Settings.lastScoreFetch = System.currentTimeMillis();
                Settings.save();

                WebData[] data = new WebData[]{
                        new WebData("_f", "score/board"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        null
                };


                String friendString = "";
                for (int i = 0; i < friends.length; i++) {
                    friendString += friends[i].id + ",";
                }
                AVDebug.Log("SERVER", "call get friends scores");
                data[3] = new WebData("f", friendString);
                // The times taken just before and after the request bracket the server clock
                // reading used for nextReset below.
                final long startTime = System.currentTimeMillis();
                String result = WebAccess.postRequest(data, SERVER_URL);
                final long endTime = System.currentTimeMillis();
                try {
                    JsonElement element = new Gson().fromJson(result, JsonElement.class);
                    JsonObject obj = (element.getAsJsonObject());
                    JsonObject fR = obj.get("fR").getAsJsonObject();
                    JsonArray arr = fR.get("b").getAsJsonArray();
                    // Highest score the board lists under the player's own id; stays 0 if the
                    // player is absent.
                    int myServerScore = 0;
                    for (int i = 0; i < arr.size(); i++) {
                        String fId = arr.get(i).getAsJsonObject().get("fId").getAsString();
                        int score = Integer.parseInt(arr.get(i).getAsJsonObject().get("s").getAsString());
                        int level = Integer.parseInt(arr.get(i).getAsJsonObject().get("l").getAsString());

                        if (fId.equals(s_UserId)) {
                            if (score > myServerScore) {
                                myServerScore = score;
                            }
                        }

                        for (int j = 0; j < friends.length; j++) {
                            if (friends[j].id.equals(fId)) {
                                friends[j].score = score;
                                friends[j].level = level;
                            }
                        }
                    }

                    // A higher server score replaces the local best; otherwise, including when the
                    // two are equal, the local best is posted back, and submitScore ignores 0.
                    if (myServerScore > Settings.bestWeeklyScore) {
                        Settings.bestWeeklyScore = myServerScore;
                    } else {
                        submitScore(Settings.bestWeeklyScore);
                    }

                    // Sorts by FacebookUser's natural ordering, so its compareTo decides the
                    // order.
                    Arrays.sort(friends);

                    // A missing "t" throws after the friends are already updated and sorted,
                    // leaving nextReset unchanged.
                    JsonObject t = fR.get("t").getAsJsonObject();
                    String s = t.get("s").getAsString();
                    String r = t.get("r").getAsString();

                    // The server sends seconds; everything here is in milliseconds. Example: start
                    // 1000, end 3000, s = 10 and r = 15 give nextReset = 15000 - (10000 - 2000) =
                    // 7000, the reset in local clock time.
                    long serverTime = Long.parseLong(s) * 1000;
                    long resetTime = Long.parseLong(r) * 1000;

                    // Server time offset, estimated from the midpoint of the request, taken off the
                    // server's reset time
                    Settings.nextReset = resetTime - (serverTime - ((startTime + endTime) / 2));

                } catch (Exception e) {
                }
            }
        }).start();
    }


    public static void handleInvite(final String friendsRequested) {
        // Logged before the gate, so it appears even when server use is off.
        AVDebug.Log("SERVER", "invited " + friendsRequested);
        if (!s_CanUseServer)
            return;

        // The requested ids go out unchanged as "rId", "c" is always "hr", and the reply is
        // ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "aid/sendRequest"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("rId", friendsRequested),
                        new WebData("c", "hr")
                };
                WebAccess.postRequest(data, SERVER_URL);
            }
        }).start();
    }

    /**
     * Drops cached entries not marked isRead, appends the server inbox, updates
     * Settings.unreadMessages, then runs dc if one was given.
     */
    public static void loadMessages(final DelayedCode dc) {
        if (!s_CanUseServer) {
            if (dc != null)
                dc.codeToRun();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "message/inbox"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken)
                };
                String response = WebAccess.postRequest(data, SERVER_URL);
                try {
                    JsonElement element = new Gson().fromJson(response, JsonElement.class);
                    JsonArray arr = element.getAsJsonObject().get("fR").getAsJsonObject().get("i").getAsJsonArray();

                    // The cache is shared with the render thread and with overlapping loads, so
                    // it is changed and read under its own lock.
                    synchronized (s_CachedMessages) {
                        // Walks backwards so removing an entry does not shift the entries still to
                        // be checked.
                        for (int i = s_CachedMessages.size() - 1; i >= 0; i--) {
                            if (!s_CachedMessages.get(i).isRead) {
                                s_CachedMessages.remove(i);
                            }
                        }

                        for (int i = 0; i < arr.size(); i++) {
                            // Each entry is parsed on its own, so one with a missing field or bad
                            // number is skipped while the rest are still added.
                            try {
                                ServerMessage sm = new ServerMessage();

                                sm.mId = arr.get(i).getAsJsonObject().get("mId").getAsString();
                                sm.sId = arr.get(i).getAsJsonObject().get("sId").getAsString();
                                sm.c = arr.get(i).getAsJsonObject().get("c").getAsString();
                                sm.b = arr.get(i).getAsJsonObject().get("b").getAsString();
                                sm.d = Long.parseLong(arr.get(i).getAsJsonObject().get("d").getAsString());
                                // The server sends "r" as "1" for true; any other string gives
                                // false.
                                sm.r = arr.get(i).getAsJsonObject().get("r").getAsString().equals("1");

                                s_CachedMessages.add(sm);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Recomputed over the whole cache from isRead; entries added above keep
                        // isRead false, so any entry added here sets the flag.
                        Settings.unreadMessages = false;
                        if (s_CachedMessages.size() > 0) {
                            for (int i = 0; i < s_CachedMessages.size(); i++) {
                                if (!s_CachedMessages.get(i).isRead) {
                                    Settings.unreadMessages = true;
                                }
                            }
                        }
                    }

                    if (dc != null)
                        dc.codeToRun();

                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Posts the accept action for one message id; the reply is ignored and the local message
     * object is not changed.
     */
    public static void markMessageAsRead(final ServerMessage message) {
        if (!s_CanUseServer)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "message/accept"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("mId", message.mId)
                };
                WebAccess.postRequest(data, SERVER_URL);
            }
        }).start();
    }

    /**
     * Same accept action, with a caller-built id string passed through unchanged.
     */
    public static void markMessagesAsRead(final String mIds) {
        if (!s_CanUseServer)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "message/accept"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("mId", mIds)
                };
                WebAccess.postRequest(data, SERVER_URL);
            }
        }).start();
    }

    /**
     * Returns a copy of the cache, taken under its lock; the messages themselves are shared.
     */
    public static List<ServerMessage> getCachedMessages() {
        synchronized (s_CachedMessages) {
            return new ArrayList<ServerMessage>(s_CachedMessages);
        }
    }

    /**
     * Posts the create action with an empty "s" value and hands the raw reply string to the
     * callback on the worker thread.
     */
    public static void createUser(final StringDelayedCode stringDelayedCode) {
        if (!s_CanUseServer) {
            stringDelayedCode.codeToRun(null);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] data = new WebData[]{
                        new WebData("_f", "user/create"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken),
                        new WebData("s", "")
                };
                String result = WebAccess.postRequest(data, SERVER_URL);
                stringDelayedCode.codeToRun(result);
            }
        }).start();
    }


    public static void sendSaveData(String m_Data) {

        if (!s_CanUseServer)
            return;

        // Credentials are copied on the calling thread, so a clearLocalSettings after this call
        // does not change what is sent.
        final String userId = s_UserId;
        final String accessToken = s_AccessToken;
        final String data = m_Data;

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] wData = new WebData[]{
                        new WebData("_f", "user/save"),
                        new WebData("fId", userId),
                        new WebData("fA", accessToken),
                        new WebData("s", data)
                };
                WebAccess.postRequest(wData, SERVER_URL);
            }
        }).start();
    }

    /**
     * The raw recover reply goes to sdc on the worker thread; with server use off, sdc gets null
     * at once.
     */
    public static void loadSaveData(final StringDelayedCode sdc){
        if (!s_CanUseServer) {
            sdc.codeToRun(null);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                WebData[] wData = new WebData[]{
                        new WebData("_f", "user/recover"),
                        new WebData("fId", s_UserId),
                        new WebData("fA", s_AccessToken)
                };
                String result = WebAccess.postRequest(wData, SERVER_URL);
                sdc.codeToRun(result);
            }
        }).start();
    }
}
