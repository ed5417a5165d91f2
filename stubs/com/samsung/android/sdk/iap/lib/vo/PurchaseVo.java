/*
 * Stand-in for Samsung In-App Purchase's PurchaseVo (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central): a completed payment, read from the store's JSON.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class PurchaseVo extends BaseVo {

    public PurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getPaymentId() {
        return mJson.optString("mPaymentId");
    }

    public String getPurchaseId() {
        return mJson.optString("mPurchaseId");
    }

    public String getPurchaseDate() {
        return mJson.optString("mPurchaseDate");
    }

    public String getPassThroughParam() {
        return mJson.optString("mPassThroughParam");
    }
}
