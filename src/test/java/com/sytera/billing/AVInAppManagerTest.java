/*
 * Drives AVInAppManager through BillingStore's static calls: markPaid reports a payment by product
 * id, and m_Calls counts the handler's calls.
 */
package com.sytera.billing;

import static org.junit.Assert.assertEquals;

import com.sytera.billing.store.BillingStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Purchases: an unpaid request buys nothing; a payment the store reports reaches the game's
 * handler and counts, while other products of the store are ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AVInAppManagerTest
{
    private int m_Calls = 0;

    /**
     * BillingStore's state is static, so it is reset after each test.
     */
    @After
    public void resetStore()
    {
        BillingStore.reset();
    }

    @Test
    public void onlyPaidPurchasesOfTheInventoryReachTheHandler()
    {
        IAP gems = new IAP("gem1", "gem1", "store.gem1", "18 Gems", "$1.99", false, 18);
        AVInAppManager manager = new AVInAppManager(null, "", new IAP[]{gems});
        manager.setInAppHandler(() -> m_Calls++);

        // A request alone reports no payment, so nothing is counted.
        manager.requestPurchase(gems);
        assertEquals(0, manager.getAmountPurchased(gems));
        assertEquals(0, m_Calls);

        BillingStore.markPaid("other.app.item");
        assertEquals(0, m_Calls);
        // Each payment calls the handler and adds to the amount, two in all.
        BillingStore.markPaid("gem1");
        BillingStore.markPaid("gem1");
        assertEquals(2, m_Calls);
        assertEquals(2, manager.getAmountPurchased(gems));

        // After onDestroy, payments no longer reach the handler.
        manager.onDestroy();
        BillingStore.markPaid("gem1");
        assertEquals(2, m_Calls);
    }
}
