/*
 * Stand-in for HMS IAP's GetBuyIntentResult (com.huawei.hms.support.api.iap; Huawei's own
 * repository): the payment screen to open (as the status's resolution) and the signed payment
 * data.
 */
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Status;

public class GetBuyIntentResult {

    private final Status mStatus;
    private final String mPaymentData;
    private final String mPaymentSignature;

    public GetBuyIntentResult(Status status, String paymentData, String paymentSignature) {
        mStatus = status;
        mPaymentData = paymentData;
        mPaymentSignature = paymentSignature;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getPaymentData() {
        return mPaymentData;
    }

    public String getPaymentSignature() {
        return mPaymentSignature;
    }
}
