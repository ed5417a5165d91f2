/*
 * Holds one item's price as a map from currency to amount, parsed once from the item's "price_cfg"
 * JSON string by create. It then answers amount queries for whichever currency setCurrency last
 * chose. Until a currency is set, or when the map lacks it, getAmount yields UNDEFINED_PRICE;
 * isAvailable lets callers check a currency first and logs when it is absent.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The standard price of a game item, one amount per currency as configured on the platform
 * ("price_cfg"), read in the currency last set.
 */
public class StandardPrice implements IGGGameItemPrice {
    private static final String TAG = "StandardPrice";

    private int itemId;
    private HashMap<String, Double> prices = new HashMap<>();
    private String currency = "";

    /**
     * A missing or unreadable "price_cfg" gives a price without any currency.
     */
    public static StandardPrice create(int itemId, JSONObject jsonObject) {
        StandardPrice price = new StandardPrice();
        price.itemId = itemId;
        try {
            // The config is a JSON string nested inside the item object, so it is parsed a second
            // time; a missing key falls back to "{}", which yields an empty map.
            JSONObject config = new JSONObject(jsonObject.optString("price_cfg", "{}"));
            Iterator<String> currencies = config.keys();
            while (currencies.hasNext()) {
                String name = currencies.next();
                // getDouble throws on a non-numeric value, which ends the loop: currencies read
                // before it stay in the map, the rest are lost.
                price.prices.put(name, config.getDouble(name));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
        }
        return price;
    }

    public void setCurrency(String currency) {
        // Null becomes the empty string, so getCurrency never returns null.
        this.currency = currency == null ? "" : currency;
    }

    public boolean isAvailable(String currency) {
        boolean available = prices.containsKey(currency);
        if (!available) {
            LogUtils.i(TAG, itemId + " Not found " + currency + " price in Standard price.");
        }
        return available;
    }

    @Override
    public double getAmount() {
        Double amount = prices.get(currency);
        return amount == null ? UNDEFINED_PRICE : amount;
    }

    @Override
    public double getOriginalAmount() {
        return getAmount();
    }

    @Override
    public String getCurrency() {
        return currency;
    }
}
