/*
 * Stand-in for Google Play Billing Library's SkuDetails (com.android.billingclient:billing,
 * served only from Google's repository): an item of Play's catalogue read from its JSON, with
 * the getters this project calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
        if (getSku().isEmpty() || getType().isEmpty()) {
            // An empty type also gives this message here, while the Play Billing Library reports
            // it as a separate SkuType error.
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("price_currency_code");
    }

    public String getOriginalPrice() {
        return mParsedJson.has("original_price") ? mParsedJson.optString("original_price") : getPrice();
    }

    public long getOriginalPriceAmountMicros() {
        return mParsedJson.has("original_price_micros") ? mParsedJson.optLong("original_price_micros")
                : getPriceAmountMicros();
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
