/*
 * Stand-in for HMS IAP 4's ProductInfo (com.huawei.hms.iap.entity; Huawei's own repository): a
 * product of the store's catalogue read from its JSON, with the getters this project calls.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {

    private final JSONObject mJson;

    public ProductInfo(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public int getPriceType() {
        return mJson.optInt("priceType");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public long getMicrosPrice() {
        return mJson.optLong("microsPrice");
    }

    public String getCurrency() {
        return mJson.optString("currency");
    }

    public String getOriginalLocalPrice() {
        return mJson.optString("originalLocalPrice");
    }

    public long getOriginalMicroPrice() {
        return mJson.optLong("originalMicroPrice");
    }

    public String getProductName() {
        return mJson.optString("productName");
    }

    public String getProductDesc() {
        return mJson.optString("productDesc");
    }

    public String getSubPeriod() {
        return mJson.optString("subPeriod");
    }

    public String getSubSpecialPrice() {
        return mJson.optString("subSpecialPrice");
    }

    public long getSubSpecialPriceMicros() {
        return mJson.optLong("subSpecialPriceMicros");
    }

    public String getSubSpecialPeriod() {
        return mJson.optString("subSpecialPeriod");
    }

    public int getSubSpecialPeriodCycles() {
        return mJson.optInt("subSpecialPeriodCycles");
    }

    public String getSubFreeTrialPeriod() {
        return mJson.optString("subFreeTrialPeriod");
    }

    public String getSubGroupId() {
        return mJson.optString("subGroupId");
    }

    public String getSubGroupTitle() {
        return mJson.optString("subGroupTitle");
    }

    public int getSubProductLevel() {
        return mJson.optInt("subProductLevel");
    }

    public int getOfferUsedStatus() {
        return mJson.optInt("offerUsedStatus");
    }
}
