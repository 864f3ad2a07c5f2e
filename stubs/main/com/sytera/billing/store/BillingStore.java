/*
 * Stand-in for an app store's billing service (such as Google Play Billing): the service that
 * takes a player's payment for an in-app product and reports which products were paid for.
 * No real store is reachable here, so this one answers every purchase request as unpaid. Only a
 * test's own call to markPaid records a payment; the store then tells its connected listeners.
 * Paid counts live for the whole process, as a real store keeps them across app starts.
 */
package com.sytera.billing.store;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's billing store. Apps connect with a listener and ask it for purchases.
 */
public class BillingStore
{
    /**
     * Told when a product was paid for, like a store's purchases-updated callback.
     */
    public interface PurchasesListener
    {
        public void onPurchasesUpdated(String productId);
    }

    private static final HashMap<String, Integer> s_Paid = new HashMap<String, Integer>();
    private static final CopyOnWriteArrayList<PurchasesListener> s_Listeners = new CopyOnWriteArrayList<PurchasesListener>();

    public static void connect(PurchasesListener listener)
    {
        s_Listeners.addIfAbsent(listener);
    }

    public static void disconnect(PurchasesListener listener)
    {
        s_Listeners.remove(listener);
    }

    /**
     * Starts the store's payment flow. Nobody can pay here, so it always ends unpaid: returns
     * false and records nothing.
     */
    public static boolean launchPurchase(String productId)
    {
        return false;
    }

    /**
     * How many times this product has been paid for, consumed or not.
     */
    public static synchronized int getPaidCount(String productId)
    {
        Integer count = s_Paid.get(productId);
        return count == null ? 0 : count;
    }

    /**
     * TEST ONLY: records one payment for the product, then tells every connected listener on the
     * caller's thread. Main code never calls this.
     */
    public static void markPaid(String productId)
    {
        synchronized (BillingStore.class)
        {
            s_Paid.put(productId, getPaidCount(productId) + 1);
        }
        for (PurchasesListener listener : s_Listeners)
        {
            listener.onPurchasesUpdated(productId);
        }
    }

    /**
     * TEST ONLY: forgets every payment and listener, so one test's purchases do not reach the next.
     */
    public static synchronized void reset()
    {
        s_Paid.clear();
        s_Listeners.clear();
    }
}
