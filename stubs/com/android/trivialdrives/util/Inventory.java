/*
 * Stand-in for Inventory of Google's TrivialDrive in-app billing sample
 * (com.android.trivialdrives.util; sample code, never published as a library): the purchases a
 * user owns, by SKU.
 */
package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    /**
     * Keeps insertion order, unlike the sample's HashMap.
     */
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}
