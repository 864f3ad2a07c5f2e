/*
 * Immutable name and value pair; the getters are package-private, so only code in the network
 * package reads a field back.
 */
package com.sytera.network;

/**
 * One form field (name and value) of a request sent with WebAccess.postRequest.
 */
public class WebData
{
    private final String m_Key;
    private final String m_Value;

    public WebData(String key, String value)
    {
        m_Key = key;
        m_Value = value;
    }

    String getKey()
    {
        return m_Key;
    }

    String getValue()
    {
        return m_Value;
    }
}
