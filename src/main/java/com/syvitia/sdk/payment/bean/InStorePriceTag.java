package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PaymentConfiguration;

/**
 * The tag of a price in the store. Without a store price it reads as the standard price's tag.
 */
public class InStorePriceTag implements IGGGameItemPriceTag {

    private int itemId;
    private InStorePrice price;
    private StandardPriceTag standardPriceTag;
    private PaymentConfiguration.PriceTagConfiguration configuration;

    public InStorePriceTag(int itemId, InStorePrice price, StandardPriceTag standardPriceTag,
                           PaymentConfiguration.PriceTagConfiguration configuration) {
        this.itemId = itemId;
        this.price = price;
        this.standardPriceTag = standardPriceTag;
        this.configuration = configuration;
    }

    private boolean hasStorePrice() {
        // A store price with an empty text counts as no store price.
        return price != null && price.isAvailable();
    }

    /**
     * Discounted when the store's original price is above its price.
     */
    @Override
    public boolean isDiscounted() {
        // For example, original 9.99 over price 4.99 is discounted. Without a store price this is
        // always false, whatever the standard tag says.
        return hasStorePrice() && price.getOriginalAmount() > price.getAmount();
    }

    @Override
    public String getText() {
        // standardPriceTag is read only without a store price, so with a store price it is never
        // touched.
        return hasStorePrice() ? price.getText() : standardPriceTag.getText();
    }

    @Override
    public String getOriginalPriceText() {
        return hasStorePrice() ? price.getOriginalText() : standardPriceTag.getOriginalPriceText();
    }
}
