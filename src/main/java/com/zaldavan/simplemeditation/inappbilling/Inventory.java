/*
 * Owned items keyed by SKU; a second purchase with the same SKU replaces the first, and
 * hasPurchase only checks the keys.
 */
package com.zaldavan.simplemeditation.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {

    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
