/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook.model;

/**
 * The graph object of a user, as the "me" request answers it.
 */
public interface GraphUser extends GraphObject
{
    String getId();

    String getName();
}
