/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x (no registry serves that
 * SDK). Only the states the stand-in Session reaches.
 */
package com.facebook;

/**
 * The state a Session reports to its status callbacks.
 */
public enum SessionState
{
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
