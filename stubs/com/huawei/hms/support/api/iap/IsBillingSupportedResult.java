/*
 * Stand-in for HMS IAP's IsBillingSupportedResult (com.huawei.hms.support.api.iap; Huawei's own
 * repository): the answer that in-app billing is available.
 */
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Status;

public class IsBillingSupportedResult {

    private final Status mStatus;

    public IsBillingSupportedResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
