/*
 * One static call for all debug output; Gdx.app is checked on every call, so the same log line
 * works both before and after libGDX starts.
 */
package com.sytera.utils;

import com.badlogic.gdx.Gdx;

/**
 * Debug log. Goes to the libGDX application log once the app runs, and to standard output before
 * that (or off the app, e.g. in plain tests).
 */
public class AVDebug
{
    public static void Log(String tag, String message)
    {
        if (Gdx.app != null)
        {
            Gdx.app.log(tag, message);
        }
        else
        {
            System.out.println(tag + ": " + message);
        }
    }
}
