/*
 * Implements AnalyticsControl by writing one Log.i line per call. onStart and onStop are not part
 * of the interface, so whoever owns the instance must call them to mark a session.
 */
package com.sytera.managers;

import android.app.Activity;
import android.util.Log;

import com.sytera.core.AnalyticsControl;

/**
 * Analytics for Android that records screen views and events to the Android log (tag
 * "AVAnalytics"), one line each, with the session's start and stop. No analytics
 * service is linked into this build, so the log is the record.
 */
public class AndroidAnalytics implements AnalyticsControl
{
    private static final String TAG = "AVAnalytics";

    private final String m_Key;

    /**
     * @param key the analytics account key, written with each session start
     */
    public AndroidAnalytics(Activity activity, String key)
    {
        // Kept only to be written with each session start line.
        m_Key = key;
    }

    @Override
    public void sendScreenView(String screenName)
    {
        Log.i(TAG, "screen " + screenName);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value)
    {
        // The four parts are joined with "|", so ("purchase", "capsule", "", 5) logs "event
        // purchase|capsule||5" and an empty label shows as two bars.
        Log.i(TAG, "event " + category + "|" + action + "|" + label + "|" + value);
    }

    public void onStart()
    {
        Log.i(TAG, "session start " + m_Key);
    }

    public void onStop()
    {
        Log.i(TAG, "session stop");
    }
}
