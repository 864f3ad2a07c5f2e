/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Forwards activity lifecycle events to the SDK. The stand-in Session keeps no state across
 * activity restarts and its dialogs need no activity result, so every event is accepted and
 * ignored.
 */
public class UiLifecycleHelper
{
    /**
     * The callback is dropped, whereas the SDK's helper registers it with the active session so it
     * hears state changes.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
    }

    /**
     * The share dialog completes in present(), so no call is left pending.
     */
    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
    {
    }
}
