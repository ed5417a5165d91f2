package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchasable game item of the card list, with its purchase data (platform prices, and the
 * store's once composed) and its standard price.
 */
public class GPCGameItem implements Serializable {
    /**
     * Always set by getInt during parsing, so a parsed item never has a null id even though the
     * field is boxed.
     */
    private Integer id;
    /**
     * Null when related_sc_id is missing or JSON null; pay() reads a non-null value as the
     * subscription a service item depends on.
     */
    private Integer associatedSubscriptionItemId;
    private String title;
    private int type;
    private int category;
    private GPCGameItemPurchase purchase;
    private BaseStandardPrice standardPrice;

    /**
     * Parses a card list entry. related_sc_id is optional and stays null when absent. The standard
     * price counts as real-time only when the entry came with a network answer.
     */
    public static GPCGameItem createFromJsonV2(JSONObject json, boolean fromNetworkResponse) throws JSONException {
        GPCGameItem item = new GPCGameItem();
        // getInt and getString throw when id, name, type or category is missing or of the wrong
        // kind, so a malformed entry fails the whole parse instead of giving a partial item.
        item.id = json.getInt("id");
        item.title = json.getString("name");
        item.type = json.getInt("type");
        item.category = json.getInt("category");
        // isNull is true both for a missing key and for an explicit JSON null.
        if (!json.isNull("related_sc_id")) {
            item.associatedSubscriptionItemId = json.getInt("related_sc_id");
        }
        item.purchase = GPCGameItemPurchase.createFromJsonV2(json);
        item.standardPrice = BaseStandardPrice.create(item.id, json, fromNetworkResponse
                ? GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime : GPCGameItemPriceSource.GPCGameItemPriceSourceCache);
        return item;
    }

    public synchronized Integer getId() {
        return id;
    }

    public synchronized Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized int getType() {
        return type;
    }

    public synchronized int getCategory() {
        return category;
    }

    public synchronized GPCGameItemPurchase getPurchase() {
        return purchase;
    }

    public synchronized BaseStandardPrice getStandardPrice() {
        return standardPrice;
    }

    /**
     * Values of type.
     */
    public static class Type {
        public static final int CONSUMABLE = 1;
    }

    /**
     * Values of category used by the payment flow.
     */
    public static class Category {
        /**
         * pay() checks the user's subscription before selling an item only when its category is
         * 99, its type is 1 and it has an associated subscription id.
         */
        public static final int SERVICE = 99;
    }
}
