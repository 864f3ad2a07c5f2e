/*
 * A single notification with no arguments, so the receiver has to query the billing service again
 * for details.
 */
package com.sytera.core;

/**
 * Told by the billing service when the store reports new paid purchases.
 */
public interface InAppCallback
{
    public void handleNewPurchases();
}
