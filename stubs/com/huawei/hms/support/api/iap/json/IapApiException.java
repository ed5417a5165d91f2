/*
 * Stand-in for HMS IAP's IapApiException (com.huawei.hms.support.api.iap.json; Huawei's own
 * repository): a failed IAP call with its status.
 */
package com.huawei.hms.support.api.iap.json;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {

    private final Status mStatus;

    public IapApiException(Status status) {
        super(status.getStatusCode() + "");
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
