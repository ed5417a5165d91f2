package com.garbelix.sdk.payment.bean.price;

/**
 * A game item's price as the store shows it: formatted price, micros and currency, with the price
 * before any discount.
 */
public interface GameItemPriceProxy {
    String getPrice();

    String getPriceCurrencyCode();

    /**
     * Millionths of a unit: 1990000 with currency USD is 1.99.
     */
    long getPriceAmountMicros();

    String getOriginalPrice();

    long getOriginalPriceAmountMicros();
}
