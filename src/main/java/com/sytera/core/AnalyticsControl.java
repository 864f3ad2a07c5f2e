/*
 * Two reporting calls the game makes; each implementation decides where screen names and counted
 * events end up.
 */
package com.sytera.core;

/**
 * Analytics service the game reports to: the screens it shows and the player actions it counts.
 */
public interface AnalyticsControl
{
    public void sendScreenView(String screenName);

    /**
     * One counted action, e.g. ("purchase", "capsule", "", 5). Empty strings stand for an unused
     * part.
     */
    public void trackEvent(String category, String action, String label, long value);
}
