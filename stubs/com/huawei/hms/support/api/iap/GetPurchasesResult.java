/*
 * Stand-in for HMS IAP's GetPurchasesResult (com.huawei.hms.support.api.iap; Huawei's own
 * repository): the owned products, with their purchase data and signatures at the same index.
 */
package com.huawei.hms.support.api.iap;

import java.util.List;

public class GetPurchasesResult {

    private final List<String> mItemList;
    private final List<String> mInAppPurchaseDataList;
    private final List<String> mInAppSignature;

    public GetPurchasesResult(List<String> itemList, List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        mItemList = itemList;
        mInAppPurchaseDataList = inAppPurchaseDataList;
        mInAppSignature = inAppSignature;
    }

    public List<String> getItemList() {
        return mItemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return mInAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return mInAppSignature;
    }
}
