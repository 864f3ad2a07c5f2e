/*
 * Stand-in for com.facebook.Response of the Facebook Android SDK 3.x (no registry serves that
 * SDK). Only the members AndroidFacebook calls.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The answer to a Graph request: a graph object, or an error.
 */
public class Response
{
    private final GraphObject m_GraphObject;
    private final FacebookRequestError m_Error;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        m_GraphObject = graphObject;
        m_Error = error;
    }

    public FacebookRequestError getError()
    {
        return m_Error;
    }

    public GraphObject getGraphObject()
    {
        return m_GraphObject;
    }
}
