/*
 * Stand-in for com.facebook.widget.WebDialog of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A web dialog that the user completes at once with what it was given, after show() returns (on
 * the main looper). The requests dialog sends to the ids in its "to" parameter or, without one,
 * to all the account's friends as if the user had picked them; with no one to send to it is
 * cancelled. What is sent is recorded in Session.getPosted().
 */
public class WebDialog
{
    private static final String REQUESTS = "apprequests";
    private static final String FEED = "feed";

    private static int s_NextId = 1000;

    private final String m_Action;
    private final Session m_Session;
    private final Bundle m_Parameters;
    private final OnCompleteListener m_Listener;

    private WebDialog(String action, Session session, Bundle parameters, OnCompleteListener listener)
    {
        m_Action = action;
        m_Session = session;
        m_Parameters = new Bundle(parameters);
        m_Listener = listener;
    }

    public void show()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (m_Session == null || !m_Session.isOpened())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The SDK's builder throws this exception as soon as it is given a session
                    // that is not open; here the builder accepts it and show() hands the exception
                    // to the listener on the main looper.
                    complete(null, new FacebookException("Attempted to use a Session that was not open."));
                }
            });
            return;
        }
        final String to = m_Parameters.getString("to");
        if (m_Action.equals(FEED) || (to != null && !to.isEmpty()))
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    send(to == null ? new String[0] : to.split(","));
                }
            });
            return;
        }
        Request.newGraphPathRequest(m_Session, "me/friends", new Request.Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                List<String> ids = new ArrayList<String>();
                if (response.getError() == null)
                {
                    JSONArray friends = (JSONArray) response.getGraphObject().getProperty("data");
                    for (int i = 0; i < friends.length(); i++)
                    {
                        ids.add(friends.optJSONObject(i).optString("id"));
                    }
                }
                send(ids.toArray(new String[0]));
            }
        }).executeAsync();
    }

    /**
     * Records the post and completes with the SDK's result keys: "post_id" for a feed post,
     * "request" and "to[0]", "to[1]", ... for a request. Empty ids are dropped.
     */
    private void send(String[] to)
    {
        Bundle result = new Bundle();
        Bundle posted = new Bundle(m_Parameters);
        posted.putString("action", m_Action);
        // Post and request ids come from one decimal count starting at 1000, shared by every
        // dialog in the process, not ids issued by Facebook.
        String id = "" + (s_NextId++);
        if (m_Action.equals(FEED))
        {
            result.putString("post_id", id);
        }
        else
        {
            String joined = "";
            int count = 0;
            for (String recipient : to)
            {
                if (!recipient.isEmpty())
                {
                    result.putString("to[" + count + "]", recipient);
                    joined += (count == 0 ? "" : ",") + recipient;
                    count++;
                }
            }
            if (count == 0)
            {
                complete(new Bundle(), null);
                return;
            }
            result.putString("request", id);
            posted.putString("request", id);
            posted.putString("to", joined);
        }
        Session.getPosted().add(posted);
        complete(result, null);
    }

    private void complete(Bundle values, FacebookException error)
    {
        if (m_Listener != null)
        {
            m_Listener.onComplete(values, error);
        }
    }

    public static class FeedDialogBuilder
    {
        private final Session m_Session;
        private final Bundle m_Parameters;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
            m_Session = session;
            m_Parameters = parameters;
        }

        public WebDialog build()
        {
            // The feed dialog never has a listener, so its result is never reported; the SDK's
            // feed builder takes one through setOnCompleteListener.
            return new WebDialog(FEED, m_Session, m_Parameters, null);
        }
    }

    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder
    {
        private final Session m_Session;
        private final Bundle m_Parameters;
        private OnCompleteListener m_Listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            m_Session = session;
            m_Parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            m_Listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(REQUESTS, m_Session, m_Parameters, m_Listener);
        }
    }
}
