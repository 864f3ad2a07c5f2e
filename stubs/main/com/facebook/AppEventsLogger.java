/*
 * Stand-in for com.facebook.AppEventsLogger of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * App activation events, which the SDK sends to Facebook's analytics; here they only go to the
 * log.
 */
public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context)
    {
        // The context goes unused here, unlike in the SDK.
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context)
    {
        Log.d(TAG, "deactivateApp");
    }
}
