package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PaymentConfiguration;

/**
 * The tag of a standard price: the amount in its currency, or the configured default text when the
 * price has no amount in that currency. A standard price is never discounted.
 */
public class StandardPriceTag implements IGGGameItemPriceTag {

    private int itemId;
    private StandardPrice price;
    private PaymentConfiguration.PriceTagConfiguration configuration;

    public StandardPriceTag(int itemId, StandardPrice price, PaymentConfiguration.PriceTagConfiguration configuration) {
        this.itemId = itemId;
        this.price = price;
        this.configuration = configuration;
    }

    @Override
    public boolean isDiscounted() {
        return false;
    }

    @Override
    public String getText() {
        // Checking availability first keeps UNDEFINED_PRICE from being formatted as an amount;
        // isAvailable also logs the missing currency.
        if (price == null || !price.isAvailable(price.getCurrency())) {
            return configuration.getDefaultPriceTagText();
        }
        return configuration.format(price.getAmount(), price.getCurrency());
    }

    @Override
    public String getOriginalPriceText() {
        // Same text as getText, since there is no discount to show.
        return getText();
    }
}
