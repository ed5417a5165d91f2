/*
 * Stand-in for HMS IAP's ConsumePurchaseResult (com.huawei.hms.support.api.iap; Huawei's own
 * repository): the consumed purchase's data.
 */
package com.huawei.hms.support.api.iap;

public class ConsumePurchaseResult {

    private final String mConsumePurchaseData;

    public ConsumePurchaseResult(String consumePurchaseData) {
        mConsumePurchaseData = consumePurchaseData;
    }

    public String getConsumePurchaseData() {
        return mConsumePurchaseData;
    }
}
