package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * Gives the purchase flow the game items and subscription items last loaded; null before any
 * load.
 */
public class IGGPaymentItemsCacheManager {

    /**
     * Every PaymentItemsCache shares its static lists, so this instance reads what any other
     * instance stored.
     */
    private PaymentItemsCache cache = new PaymentItemsCache();

    public List<IGGGameItem> loadGameItems() {
        return cache.getItems();
    }

    public List<IGGGameItem> loadGameSubsItems() {
        return cache.getSubItems();
    }
}
