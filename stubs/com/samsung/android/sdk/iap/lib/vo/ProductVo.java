/*
 * Stand-in for Samsung In-App Purchase's ProductVo (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central): an item of the store's catalogue.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class ProductVo extends BaseVo {

    public ProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getSubscriptionDurationUnit() {
        return mJson.optString("mSubscriptionDurationUnit");
    }

    public String getSubscriptionDurationMultiplier() {
        return mJson.optString("mSubscriptionDurationMultiplier");
    }

    public String getFreeTrialPeriod() {
        return mJson.optString("mFreeTrialPeriod");
    }
}
