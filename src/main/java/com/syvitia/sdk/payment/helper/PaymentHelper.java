package com.syvitia.sdk.payment.helper;

import android.content.Context;

import com.syvitia.sdk.payment.utils.IGGPaymentStorage;

/**
 * Reads the payment settings kept in the payment storage.
 */
public class PaymentHelper {

    private IGGPaymentStorage storage;

    /**
     * Every call reads through a storage on the given context; nothing is kept in this helper.
     */
    public PaymentHelper(Context context) {
        storage = new IGGPaymentStorage(context);
    }

    /**
     * Seconds between two purchase queries, as last given by the payment gateway; 0 when none was
     * given yet.
     */
    public int getQueryInterval() {
        return storage.currentRetryInterval();
    }
}
