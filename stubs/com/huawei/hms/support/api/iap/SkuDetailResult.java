/*
 * Stand-in for HMS IAP's SkuDetailResult (com.huawei.hms.support.api.iap; Huawei's own
 * repository): the catalogue products found.
 */
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.entity.iap.SkuDetail;

import java.util.List;

public class SkuDetailResult {

    private final List<SkuDetail> mSkuList;

    public SkuDetailResult(List<SkuDetail> skuList) {
        mSkuList = skuList;
    }

    public List<SkuDetail> getSkuList() {
        return mSkuList;
    }
}
