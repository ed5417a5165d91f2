/*
 * Stand-in for Samsung In-App Purchase's ConsumeVo (com.samsung.android.sdk.iap.lib; Samsung's
 * own download, not Maven Central): the outcome of consuming one purchase.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {

    private final String mPurchaseId;
    private final int mStatusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        mPurchaseId = purchaseId;
        mStatusCode = statusCode;
    }

    public String getPurchaseId() {
        return mPurchaseId;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
