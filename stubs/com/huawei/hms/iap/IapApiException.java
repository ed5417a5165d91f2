/*
 * Stand-in for IapApiException of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central): a failed call
 * with its status.
 */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {

    private final Status mStatus;

    public IapApiException(Status status) {
        super("IAP status " + status.getStatusCode());
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
