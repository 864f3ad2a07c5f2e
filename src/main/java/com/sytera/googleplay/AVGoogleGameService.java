/*
 * Stand-in for Google Play game services (sign-in, achievements, leaderboards, saved games). This
 * build links no such SDK, so every call does nothing.
 */
package com.sytera.googleplay;

import android.app.Activity;
import android.content.Intent;

/**
 * Game-services connection that never signs in and never loads data (see the note above).
 */
public class AVGoogleGameService implements GooglePlayInterface
{
    /**
     * The activity is not stored and nothing is set up, so an instance holds no state and can be
     * made and dropped freely.
     */
    public AVGoogleGameService(Activity activity)
    {
    }

    /**
     * No connection is opened here, so onStop has nothing to close.
     */
    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }

    /**
     * The real service finishes its sign-in flow here; with no sign-in there is nothing to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
