package com.sytera.core;

/**
 * Full-screen ad service. This game shows none, so the activity returns none and no member is
 * needed.
 */
public interface InterstitialInterface
{
}
