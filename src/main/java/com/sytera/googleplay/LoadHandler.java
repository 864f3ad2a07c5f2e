/*
 * A single callback that receives the saved data as one string, with its format left to the
 * caller.
 */
package com.sytera.googleplay;

/**
 * Receives saved game data loaded from the game service.
 */
public interface LoadHandler
{
    public void onLoad(String data);
}
