/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x (no registry
 * serves that SDK). Only the members AndroidFacebook calls.
 */
package com.facebook;

/**
 * Why a Graph request failed, as Response.getError reports it.
 */
public class FacebookRequestError
{
    private final String m_Message;

    FacebookRequestError(String message)
    {
        m_Message = message;
    }

    public String getErrorMessage()
    {
        return m_Message;
    }

    @Override
    public String toString()
    {
        // The SDK's string also lists the HTTP status, error code and error type.
        return "{FacebookRequestError: " + m_Message + "}";
    }
}
