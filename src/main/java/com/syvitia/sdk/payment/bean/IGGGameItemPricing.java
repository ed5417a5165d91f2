/*
 * Holds one item's standard price, its in-store price and a price tag for each. create builds the
 * standard price from JSON and both tags from the shared price-tag configuration, with the
 * in-store tag starting without an in-store price. createInStorePrice later adds the store's
 * details and rebuilds the in-store tag. The standard getters set the given currency on the shared
 * standard price before returning, so the last currency stays on it for later callers.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PaymentConfiguration;

import java.io.Serializable;

import org.json.JSONObject;

public class IGGGameItemPricing implements Serializable {

    protected int itemId;
    protected StandardPrice standardPrice;
    protected InStorePrice inStorePrice;
    protected StandardPriceTag standardPriceTag;
    protected InStorePriceTag inStorePriceTag;


    public static IGGGameItemPricing create(int itemId, JSONObject jsonObject) {
        IGGGameItemPricing pricing = new IGGGameItemPricing();
        pricing.itemId = itemId;
        pricing.standardPrice = StandardPrice.create(itemId, jsonObject);
        pricing.standardPriceTag = new StandardPriceTag(itemId, pricing.standardPrice, PaymentConfiguration.getPriceTagConfiguration());
        // Until createInStorePrice runs, this tag holds a null price plus the standard tag.
        pricing.inStorePriceTag = new InStorePriceTag(itemId, null, pricing.standardPriceTag, PaymentConfiguration.getPriceTagConfiguration());
        return pricing;
    }

    public void createInStorePrice(IGGPaymentClientSkuDetails iggPaymentClientSkuDetails) {
        inStorePrice = new InStorePrice(itemId, iggPaymentClientSkuDetails);
        // The tag is rebuilt so it wraps the new price rather than the null one.
        inStorePriceTag = new InStorePriceTag(itemId, inStorePrice, standardPriceTag, PaymentConfiguration.getPriceTagConfiguration());
    }

    public IGGGameItemPrice getStandardPrice(String currency) {
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPrice;
    }

    public IGGGameItemPrice getInStorePrice() {
        return inStorePrice;
    }

    public IGGGameItemPriceTag getStandardPriceTag(String currency) {
        // The tag was built on this same StandardPrice object, so the currency set here is on the
        // object the tag holds.
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPriceTag;
    }

    public IGGGameItemPriceTag getInStorePriceTag() {
        return inStorePriceTag;
    }

    public boolean isInStorePriceAvailable() {
        // False until createInStorePrice has run.
        return inStorePrice != null && inStorePrice.isAvailable();
    }

    public boolean isStandardPriceAvailable(String currency) {
        return standardPrice != null && standardPrice.isAvailable(currency);
    }
}
