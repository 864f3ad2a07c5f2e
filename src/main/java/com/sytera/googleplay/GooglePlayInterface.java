/*
 * Two lifecycle hooks that follow the activity's own onStart and onStop.
 */
package com.sytera.googleplay;

/**
 * Game-services connection that follows the activity's start and stop.
 */
public interface GooglePlayInterface
{
    public void onStart();

    public void onStop();
}
