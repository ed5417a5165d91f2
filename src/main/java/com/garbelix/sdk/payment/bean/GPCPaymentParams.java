package com.garbelix.sdk.payment.bean;

/**
 * How a store purchase is made: type 0 buys with an offer token, type 1 replaces the subscription
 * of the old purchase token (a negative proration mode keeps the store's default replacement); the
 * obfuscated extra goes into the obfuscated profile id.
 */
public class GPCPaymentParams {
    /**
     * Starts at 0, so a new params object buys with the offer token. GPCNewPayment sets 1 only
     * when changing a linked subscription.
     */
    private int type;
    /**
     * Null unless set. subscribeTo copies the gateway's promotion token here, and that token may
     * itself be null.
     */
    private String offerToken;
    private String oldPurchaseToken;
    /**
     * Starts at -1, so an object that never sets a mode keeps the store's default replacement.
     */
    private int prorationMode = -1;
    private String obfuscatedExtra;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public void setProrationMode(int prorationMode) {
        this.prorationMode = prorationMode;
    }

    public String getObfuscatedExtra() {
        return obfuscatedExtra;
    }

    public void setObfuscatedExtra(String obfuscatedExtra) {
        this.obfuscatedExtra = obfuscatedExtra;
    }
}
