/*
 * Stand-in for ConsumeOwnedPurchaseReq of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central).
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String mPurchaseToken;

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }
}
