package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

/**
 * The price of a game item in the store, from the store's details of its product.
 */
public class InStorePrice implements IGGGameItemPrice {

    private int itemId;
    private double amount;
    private double originalAmount;
    private String currency;
    private String text;
    private String originalText;

    public InStorePrice(int itemId, IGGPaymentClientSkuDetails skuDetails) {
        this.itemId = itemId;
        // The store gives amounts in micro-units: 1,000,000 make one unit of the currency.
        amount = skuDetails.getPriceAmountMicros() / 1000000.0;
        // Uses the same micro scale as the price.
        originalAmount = skuDetails.getOriginalPriceAmountMicros() / 1000000.0;
        currency = skuDetails.getPriceCurrencyCode();
        text = skuDetails.getPrice();
        originalText = skuDetails.getOriginalPrice();
    }

    /**
     * True when the store gave a price text for the product.
     */
    public boolean isAvailable() {
        // The text decides availability, not the amount, so a product with a price text counts as
        // available even at 0.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public double getOriginalAmount() {
        return originalAmount;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    public String getText() {
        return text;
    }

    /**
     * The store's price before a discount; the price itself when the store gives none.
     */
    public String getOriginalText() {
        // Both null and empty fall back to the price text.
        return TextUtils.isEmpty(originalText) ? text : originalText;
    }
}
