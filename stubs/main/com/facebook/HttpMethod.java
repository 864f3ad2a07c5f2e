/*
 * Stand-in for com.facebook.HttpMethod of the Facebook Android SDK 3.x (no registry serves that
 * SDK). Only the constants AndroidFacebook uses; a null method is a read.
 */
package com.facebook;

/**
 * How a Graph request acts on its path.
 */
public enum HttpMethod
{
    /**
     * The SDK also defines GET.
     */
    POST,
    DELETE
}
