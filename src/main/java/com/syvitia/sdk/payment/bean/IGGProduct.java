/*
 * Plain mutable holder for a product's id, currency, display price and micros amount.
 */
package com.syvitia.sdk.payment.bean;

public class IGGProduct {
    public String id;
    public String currencyCode;
    public String price;

    public long priceAmountMicros;
    public String currencySymbol;
}
