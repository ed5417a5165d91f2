package com.garbelix.sdk.payment;

import android.text.TextUtils;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGameItemPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.cache.ITEMS_SOURCE;

import java.util.ArrayList;
import java.util.List;

/**
 * The items last loaded for one payment type, where they came from, and the store prices composed
 * into them. Shared (through PaymentModule) by the payments and repayments of that type.
 */
public class PaymentItemsCache {

    /**
     * Only the lists are copied, on update and on get. The GPCGameItem objects inside are shared,
     * so updateSkuDetails changes items callers already hold.
     */
    private List<GPCGameItem> items = new ArrayList<>();
    private List<GPCGameItem> subItems = new ArrayList<>();
    private ITEMS_SOURCE itemsSource = ITEMS_SOURCE.NONE;

    public synchronized ITEMS_SOURCE getItemsSource() {
        return itemsSource;
    }

    public synchronized void setItemsSource(ITEMS_SOURCE itemsSource) {
        this.itemsSource = itemsSource;
    }

    /**
     * Null lists are kept as empty ones.
     */
    public synchronized void updateGameItems(List<GPCGameItem> items, List<GPCGameItem> subItems) {
        this.items = items == null ? new ArrayList<GPCGameItem>() : new ArrayList<>(items);
        this.subItems = subItems == null ? new ArrayList<GPCGameItem>() : new ArrayList<>(subItems);
    }

    public synchronized List<GPCGameItem> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized List<GPCGameItem> getSubItems() {
        return new ArrayList<>(subItems);
    }

    /**
     * The items as the game gets them: subscription items first, then in-app items.
     */
    public synchronized List<GPCGameItem> getPaymentItems() {
        // Subscriptions come first, so findItem returns the subscription item when the same id
        // exists in both lists.
        List<GPCGameItem> paymentItems = new ArrayList<>(subItems);
        paymentItems.addAll(items);
        return paymentItems;
    }

    /**
     * Store prices can be composed only when there are items to price.
     */
    public synchronized boolean canCompose() {
        // With both lists empty there is nothing for updateSkuDetails to price.
        return !items.isEmpty() || !subItems.isEmpty();
    }

    /**
     * Puts the store's prices into the items of the same id. Fresh prices (just queried) always
     * apply; prices kept from an earlier query only fill items that have no store price yet.
     */
    public synchronized void updateSkuDetails(List<GPCPaymentClientSkuDetails> skuDetailsList, boolean fresh) {
        if (skuDetailsList == null) {
            return;
        }
        for (GPCGameItem item : getPaymentItems()) {
            GPCGameItemPurchase purchase = item.getPurchase();
            // With fresh false, an empty price string counts as no price, so that item is still
            // filled.
            if (purchase == null || (!fresh && !TextUtils.isEmpty(purchase.getThirdPlatformCurrencyPrice()))) {
                continue;
            }
            for (GPCPaymentClientSkuDetails skuDetails : skuDetailsList) {
                // Ids are compared as text: item id 1001 matches sku "1001". There is no break, so
                // a later duplicate sku overrides an earlier one.
                if (TextUtils.equals(String.valueOf(item.getId()), skuDetails.getSku())) {
                    purchase.setGooglePlayPriceAmountMicros(skuDetails.getPriceAmountMicros());
                    purchase.setThirdPlatformCurrencyPrice(skuDetails.getPrice());
                    purchase.setThirdPlatformPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                    purchase.setThirdPlatformOriginalCurrencyPrice(skuDetails.getOriginalPrice());
                }
            }
        }
    }

    /**
     * The loaded item (in-app or subscription) with this id, or null.
     */
    public synchronized GPCGameItem findItem(String itemId) {
        for (GPCGameItem item : getPaymentItems()) {
            // A null itemId never matches, since String.valueOf never returns null.
            if (TextUtils.equals(String.valueOf(item.getId()), itemId)) {
                return item;
            }
        }
        return null;
    }
}
