/*
 * Bridges the game's BillingControl calls to the static BillingStore. The constructor registers
 * one listener, purchases are launched by product id, and paid totals are read back by the same
 * id. When the store reports an update for a product in the inventory, the listener tells the
 * InAppCallback set through setInAppHandler, which then re-reads totals through
 * getAmountPurchased. onDestroy unregisters the same listener object that the constructor
 * registered.
 */
package com.sytera.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sytera.billing.store.BillingStore;
import com.sytera.core.BillingControl;
import com.sytera.core.InAppCallback;

/**
 * Billing manager: asks the device's billing store for the game's products and tells the game
 * when one of them has been paid for. The game itself counts what it already credited, so this
 * class only reports the store's totals.
 */
public class AVInAppManager implements BillingControl
{
    private static final String TAG = "AVInAppManager";

    private final IAP[] m_Inventory;
    private InAppCallback m_Handler;

    /**
     * Only the game's own products reach the handler; other products of the store are ignored.
     */
    private final BillingStore.PurchasesListener m_StoreListener = new BillingStore.PurchasesListener()
    {
        @Override
        public void onPurchasesUpdated(String productId)
        {
            // An update that arrives before setInAppHandler is dropped, not queued.
            if (m_Handler == null)
            {
                return;
            }
            for (int i = 0; i < m_Inventory.length; i++)
            {
                // Every inventory item needs a non-null googleID, or this comparison throws.
                if (m_Inventory[i].googleID.equals(productId))
                {
                    // The handler learns only that something changed, not which item, and it is
                    // told at most once per store update.
                    m_Handler.handleNewPurchases();
                    return;
                }
            }
        }
    };

    /**
     * @param base64Key the store's public key; the store stand-in signs nothing, so it is not
     *                  used to verify purchases here
     */
    public AVInAppManager(Activity activity, String base64Key, IAP[] inventory)
    {
        m_Inventory = inventory;
        BillingStore.connect(m_StoreListener);
    }

    @Override
    public int getAmountPurchased(IAP iap)
    {
        return BillingStore.getPaidCount(iap.googleID);
    }

    /**
     * The store answers later through onPurchasesUpdated if the player paid; an unpaid answer
     * changes nothing, so the game keeps its gems as they were.
     */
    @Override
    public void requestPurchase(IAP iap)
    {
        // A false result is only logged. A true result needs no action here, because the listener
        // carries the news to the handler.
        if (!BillingStore.launchPurchase(iap.googleID))
        {
            Log.i(TAG, "purchase of " + iap.googleID + " was not paid");
        }
    }

    @Override
    public void setInAppHandler(InAppCallback handler)
    {
        m_Handler = handler;
    }

    public void onDestroy()
    {
        BillingStore.disconnect(m_StoreListener);
    }

    /**
     * A store's payment screen would report back here; the store stand-in reports through
     * onPurchasesUpdated instead, so there is nothing to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
