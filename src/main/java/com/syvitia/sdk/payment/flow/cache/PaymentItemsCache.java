package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The game items last loaded, kept for the whole process: every instance reads and writes the same
 * lists, so the purchase flow sees the items that the items loading manager loaded.
 */
public class PaymentItemsCache {

    private static List<IGGGameItem> items;
    private static List<IGGGameItem> subItems;

    /**
     * Copies the list, so later changes to the caller's list do not reach the cache; null clears
     * it.
     */
    public void setItems(List<IGGGameItem> items) {
        // Locks on the class, not the instance, because the lists are static and shared by all
        // instances.
        synchronized (PaymentItemsCache.class) {
            PaymentItemsCache.items = items == null ? null : new ArrayList<>(items);
        }
    }

    public void setSubItems(List<IGGGameItem> subItems) {
        synchronized (PaymentItemsCache.class) {
            PaymentItemsCache.subItems = subItems == null ? null : new ArrayList<>(subItems);
        }
    }

    public List<IGGGameItem> getItems() {
        synchronized (PaymentItemsCache.class) {
            // Each read returns a new list, so callers may change it freely; the items in it are
            // the same objects as in the cache.
            return items == null ? null : new ArrayList<>(items);
        }
    }

    public List<IGGGameItem> getSubItems() {
        synchronized (PaymentItemsCache.class) {
            return subItems == null ? null : new ArrayList<>(subItems);
        }
    }
}
