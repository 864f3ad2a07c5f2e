/*
 * Describes one purchasable item as plain public fields that the billing code reads: the product
 * id that launches purchases and looks up paid totals, the price text, whether the item is bought
 * once, and what each purchase is worth.
 */
package com.sytera.billing;

/**
 * One in-app product. The game's gem packs, e.g.
 * ("pippopgem1", "pippopgem1", "com.sytera.pippopper.store.pippopgem1", "18 Gems", "$1.99", false, 18).
 */
public class IAP
{
    /**
     * Product id on Google Play; also the key under which the game records how many it credited.
     */
    public String googleID;
    /**
     * Price shown on the buy button, since this build never asks the store for local prices.
     */
    public String defaultPrice;
    /**
     * A managed (non-consumable) item is bought once; an unmanaged one can be bought again and
     * counts toward the gem total each time.
     */
    public boolean isManaged;
    /**
     * What one purchase adds, e.g. the number of gems.
     */
    public int value;

    /**
     * @param name         the game's own name for the item
     * @param googleID     product id on Google Play
     * @param otherStoreID product id on the other stores (Amazon, iOS), unused on this build
     * @param title        display title, e.g. "18 Gems"; the game shows its translated title instead
     */
    public IAP(String name, String googleID, String otherStoreID, String title, String defaultPrice,
               boolean isManaged, int value)
    {
        // AVInAppManager compares this id with equals, so it must not be null.
        this.googleID = googleID;
        this.defaultPrice = defaultPrice;
        this.isManaged = isManaged;
        // Stored as given with no check, so a zero or negative value is accepted.
        this.value = value;
    }
}
