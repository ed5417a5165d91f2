/*
 * Stand-in for PurchaseIntentResult of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central): its status
 * carries the payment screen to start.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status mStatus;

    public PurchaseIntentResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
