/*
 * Lets game code buy items and read paid totals without knowing the store. The handler given to
 * setInAppHandler is told when totals may have changed.
 */
package com.sytera.core;

import com.sytera.billing.IAP;

/**
 * In-app billing service: starts purchases and reports how many of each item the store has been
 * paid for. New purchases are announced to the handler set with setInAppHandler.
 */
public interface BillingControl
{
    /**
     * Total count the store reports as paid for this item, including purchases the game has
     * already credited; the game subtracts what it processed itself.
     */
    public int getAmountPurchased(IAP iap);

    public void requestPurchase(IAP iap);

    public void setInAppHandler(InAppCallback handler);
}
