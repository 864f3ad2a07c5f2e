/*
 * Stand-in for com.facebook.Request of the Facebook Android SDK 3.x (no registry serves that SDK).
 * Only the members AndroidFacebook calls.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request, answered from the Session's local account instead of the network. Like
 * the SDK, execution is asynchronous: the answer is built and the callback runs on the main
 * looper. Reads of "me" and "me/friends" answer the account and its friends; a POST or DELETE
 * is recorded in Session.getPosted() and answers {"success": true}; anything else is an error.
 */
public class Request
{
    private final Session m_Session;
    private final String m_GraphPath;
    private final Bundle m_Parameters;
    private final HttpMethod m_HttpMethod;
    private final Callback m_Callback;

    /**
     * A null httpMethod reads the path.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_Session = session;
        m_GraphPath = graphPath;
        m_Parameters = (parameters != null ? parameters : new Bundle());
        m_HttpMethod = httpMethod;
        m_Callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback)
    {
        return new Request(session, graphPath, null, null, callback);
    }

    /**
     * The callback gets the user, or null when the request failed.
     */
    public static Request newMeRequest(Session session, final GraphUserCallback callback)
    {
        return new Request(session, "me", null, null, new Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                callback.onCompleted(response.getError() == null ? (GraphUser) response.getGraphObject() : null, response);
            }
        });
    }

    public static void executeBatchAsync(Request... requests)
    {
        for (Request request : requests)
        {
            // Each request is posted on its own rather than sent as one batch, as the SDK does;
            // callbacks still run in the order given.
            request.executeAsync();
        }
    }

    /**
     * Returns nothing, where the SDK returns the RequestAsyncTask that runs the request.
     */
    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Response response = answer();
                if (m_Callback != null)
                {
                    m_Callback.onCompleted(response);
                }
            }
        });
    }

    private Response answer()
    {
        if (m_Session == null || !m_Session.isOpened())
        {
            return new Response(null, new FacebookRequestError("An open session is required"));
        }
        try
        {
            if (m_HttpMethod != null)
            {
                Bundle posted = new Bundle(m_Parameters);
                posted.putString("action", m_HttpMethod + " " + m_GraphPath);
                Session.getPosted().add(posted);
                return new Response(new LocalGraphObject(new JSONObject().put("success", true)), null);
            }
            // Read parameters, such as fields, are ignored here; the whole account or friend list
            // is always answered.
            if (m_GraphPath.equals("me"))
            {
                return new Response(new LocalGraphObject(new JSONObject(Session.s_Account.toString())), null);
            }
            if (m_GraphPath.equals("me/friends"))
            {
                return new Response(new LocalGraphObject(new JSONObject().put("data", Session.s_Friends)), null);
            }
        }
        catch (JSONException e)
        {
            return new Response(null, new FacebookRequestError(e.toString()));
        }
        return new Response(null, new FacebookRequestError("Unknown path components: /" + m_GraphPath));
    }

    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * A graph object over a JSON object; it serves as a user too, like the SDK's typed proxies.
     */
    private static class LocalGraphObject implements GraphUser
    {
        private final JSONObject m_Json;

        LocalGraphObject(JSONObject json)
        {
            m_Json = json;
        }

        @Override
        public Object getProperty(String propertyName)
        {
            return m_Json.opt(propertyName);
        }

        @Override
        public String getId()
        {
            return m_Json.optString("id", null);
        }

        @Override
        public String getName()
        {
            return m_Json.optString("name", null);
        }
    }
}
