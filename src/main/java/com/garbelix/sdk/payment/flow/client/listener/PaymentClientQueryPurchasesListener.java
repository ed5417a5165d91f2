/*
 * Callback delivering the owned purchases found by a query together with an error state; the list
 * may be null.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

public interface PaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases);
}
