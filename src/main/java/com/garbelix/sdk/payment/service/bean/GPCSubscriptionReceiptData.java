package com.garbelix.sdk.payment.service.bean;

/**
 * The store's receipt (its original purchase JSON) of a subscription the user holds, sent along
 * when a subscription is checked.
 */
public class GPCSubscriptionReceiptData {
    /**
     * Fixed at construction; there is no setter, so build a new instance for another receipt.
     */
    private String originalJson;

    public GPCSubscriptionReceiptData(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
