/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (no registry serves that SDK).
 * Only the members AndroidFacebook calls, plus a local account that tests set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sign-in session backed by a local account instead of the Facebook service. Nobody is signed in
 * until a test calls setLocalAccount; until then every login fails as if the user cancelled it.
 * State changes happen at once, but the status callbacks are posted to the main looper, as the
 * SDK does: AndroidFacebook opens its session before its listener lists exist.
 */
public class Session
{
    private static Session s_Active;

    /**
     * The signed-in account ({"id", "name"}), its friends ([{"id", "name"}, ...]) and token; null
     * while nobody is signed in. Request answers the Graph calls from these.
     */
    static JSONObject s_Account;
    static JSONArray s_Friends;
    static String s_Token;

    /**
     * Whether the device holds a token, so a session can open without login UI. Cleared by
     * closeAndClearTokenInformation.
     */
    private static boolean s_TokenCached;

    private static final List<Bundle> s_Posted = Collections.synchronizedList(new ArrayList<Bundle>());

    private SessionState m_State;
    private final List<StatusCallback> m_Callbacks = new ArrayList<StatusCallback>();

    private Session()
    {
    }

    /**
     * Signs a local account in on this device, as a previous login would have: the next
     * openActiveSession opens. friends holds {id, name} pairs. For tests only.
     */
    public static synchronized void setLocalAccount(String id, String name, String token, String[][] friends)
    {
        try
        {
            s_Account = new JSONObject().put("id", id).put("name", name);
            s_Friends = new JSONArray();
            for (String[] friend : friends)
            {
                s_Friends.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        s_Token = token;
        s_TokenCached = true;
    }

    /**
     * Removes the local account, the active session and what was posted. For tests only.
     */
    public static synchronized void clearLocalAccount()
    {
        s_Account = null;
        s_Friends = null;
        s_Token = null;
        s_TokenCached = false;
        if (s_Active != null)
        {
            s_Active.m_State = SessionState.CLOSED;
        }
        s_Active = null;
        s_Posted.clear();
    }

    /**
     * What the dialogs and Graph writes sent, oldest first. Each entry holds the parameters given
     * plus "action": "apprequests" (with "request" and the joined "to"), "feed", "share", or the
     * method and graph path, e.g. "POST me/scores" or "DELETE 1234".
     */
    public static List<Bundle> getPosted()
    {
        return s_Posted;
    }

    public static synchronized Session getActiveSession()
    {
        return s_Active;
    }

    /**
     * Without login UI a session opens only from a cached token; with none this returns null and
     * the active session is unchanged. With login UI the new session becomes active and opens
     * when an account is set, or closes as a failed login.
     */
    public static synchronized Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
    {
        if (!allowLoginUI && !(s_TokenCached && s_Account != null))
        {
            return null;
        }
        if (s_Active != null)
        {
            // The old session is marked closed without telling its callbacks, which the SDK's
            // close would do.
            s_Active.m_State = SessionState.CLOSED;
        }
        s_Active = new Session();
        s_Active.addCallback(callback);
        s_Active.open();
        return s_Active;
    }

    public boolean isOpened()
    {
        return m_State == SessionState.OPENED;
    }

    public boolean isClosed()
    {
        return m_State == SessionState.CLOSED || m_State == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void openForRead(OpenRequest request)
    {
        // Any state may open again here; the SDK throws UnsupportedOperationException when asked
        // to open a session that is already opened or closed.
        addCallback(request.m_Callback);
        open();
    }

    public void closeAndClearTokenInformation()
    {
        synchronized (Session.class)
        {
            s_TokenCached = false;
        }
        changeState(SessionState.CLOSED, null);
    }

    public synchronized void addCallback(StatusCallback callback)
    {
        if (callback != null && !m_Callbacks.contains(callback))
        {
            m_Callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(StatusCallback callback)
    {
        m_Callbacks.remove(callback);
    }

    /**
     * No login activity is ever started here, so there is no result to take.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public String getAccessToken()
    {
        return isOpened() ? s_Token : null;
    }

    private void open()
    {
        if (s_Account != null)
        {
            synchronized (Session.class)
            {
                s_TokenCached = true;
            }
            changeState(SessionState.OPENED, null);
        }
        else
        {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
        }
    }

    private synchronized void changeState(final SessionState state, final Exception exception)
    {
        m_State = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(m_Callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (StatusCallback callback : callbacks)
                {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }

    public static class OpenRequest
    {
        private StatusCallback m_Callback;

        /**
         * The activity is ignored here; the SDK launches its login activity from it.
         */
        public OpenRequest(Activity activity)
        {
        }

        /**
         * The local account grants every permission, so these are not kept.
         */
        public OpenRequest setPermissions(String... permissions)
        {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback)
        {
            m_Callback = callback;
            return this;
        }
    }

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }
}
