/*
 * Stand-in for OwnedPurchasesReq of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central).
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int mPriceType;

    public int getPriceType() {
        return mPriceType;
    }

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }
}
