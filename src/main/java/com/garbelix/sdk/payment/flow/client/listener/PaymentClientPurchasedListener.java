package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Receives the end of a store purchase flow: "-2" another flow is running, "-3" cancelled by the
 * user, "-4" the store is busy, any other code a failure.
 */
public interface PaymentClientPurchasedListener {
    /**
     * HuaweiPaymentClient passes a null list on every failure and one purchase on success.
     */
    void onPurchased(GPCException exception, List<GPCPaymentClientPurchase> purchases);
}
