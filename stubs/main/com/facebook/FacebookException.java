/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK 3.x (no registry serves
 * that SDK). Only what AndroidFacebook and the other stand-ins use.
 */
package com.facebook;

/**
 * A failed login or dialog, handed to the session and dialog callbacks.
 */
public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
