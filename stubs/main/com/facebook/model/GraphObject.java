/*
 * Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only the member AndroidFacebook calls.
 */
package com.facebook.model;

/**
 * A JSON object answered by the Graph API.
 */
public interface GraphObject
{
    /**
     * Returns the member as org.json gives it (a JSONArray for a list), or null when absent.
     */
    Object getProperty(String propertyName);
}
