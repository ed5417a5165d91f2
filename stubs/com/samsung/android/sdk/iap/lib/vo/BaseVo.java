/*
 * Stand-in for Samsung In-App Purchase's BaseVo (com.samsung.android.sdk.iap.lib; Samsung's own
 * download, not Maven Central): the item fields common to products and purchases, read from the
 * store's JSON.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo {

    private final String mJsonString;
    final JSONObject mJson;

    public BaseVo(String jsonString) throws JSONException {
        mJsonString = jsonString;
        mJson = new JSONObject(jsonString);
    }

    public String getItemId() {
        return mJson.optString("mItemId");
    }

    public String getItemName() {
        return mJson.optString("mItemName");
    }

    public Double getItemPrice() {
        return mJson.optDouble("mItemPrice");
    }

    public String getItemPriceString() {
        return mJson.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return mJson.optString("mCurrencyCode");
    }

    public String getItemDesc() {
        return mJson.optString("mItemDesc");
    }

    public String getType() {
        return mJson.optString("mType");
    }

    public boolean getIsConsumable() {
        return "Y".equalsIgnoreCase(mJson.optString("mConsumableYN"));
    }

    public String getJsonString() {
        return mJsonString;
    }
}
