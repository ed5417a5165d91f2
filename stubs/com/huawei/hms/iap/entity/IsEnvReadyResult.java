/*
 * Stand-in for IsEnvReadyResult of HMS IAP 4 (com.huawei.hms:iap, served from Huawei's own repository, not Maven Central).
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final int mReturnCode;

    public IsEnvReadyResult(int returnCode) {
        mReturnCode = returnCode;
    }

    public int getReturnCode() {
        return mReturnCode;
    }
}
