/*
 * Holds one RuStore product converted for the payment client; values are fixed at construction and
 * only read back through getters.
 */
package com.garbelix.sdk.channel.rustore;

/**
 * A RuStore product in the payment client's terms: type "inapp" or "subs", price as RuStore shows
 * it, and in micros.
 */
public class RustoreProductInfo {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    /**
     * The price label as RuStore formats it for display, kept apart from the numeric amount.
     */
    private final String price;
    /**
     * The price in millionths of the currency unit. The RuStore manager derives it as minor units
     * times 10000, so 9900 becomes 99,000,000, and it is 0 when RuStore gave no price.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public RustoreProductInfo(String sku, String type, String title, String description, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
