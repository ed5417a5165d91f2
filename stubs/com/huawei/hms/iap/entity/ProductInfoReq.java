/*
 * Stand-in for ProductInfoReq of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central).
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private int mPriceType;
    private List<String> mProductIds;

    public int getPriceType() {
        return mPriceType;
    }

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    public List<String> getProductIds() {
        return mProductIds;
    }

    public void setProductIds(List<String> productIds) {
        mProductIds = productIds;
    }
}
