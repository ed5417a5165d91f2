package com.garbelix.sdk.payment;

import com.garbelix.sdk.payment.bean.GPCPaymentParams;

/**
 * The store-side extras of one purchase flow, taken from the payment params when the flow starts.
 */
public class PurchaseExtraParams {
    private final int type;
    private final String offerToken;
    private final String oldPurchaseToken;
    private final int prorationMode;
    private final String obfuscatedExtra;

    /**
     * The params must not be null. Each getter is read only here.
     */
    public PurchaseExtraParams(GPCPaymentParams params) {
        this.type = params.getType();
        this.offerToken = params.getOfferToken();
        this.oldPurchaseToken = params.getOldPurchaseToken();
        this.prorationMode = params.getProrationMode();
        this.obfuscatedExtra = params.getObfuscatedExtra();
    }

    public int getType() {
        return type;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public String getObfuscatedExtra() {
        return obfuscatedExtra;
    }
}
