/*
 * Callback delivering product details for the requested in-app and subscription ids, together with
 * an error state.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

public interface PaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(GPCException exception, List<GPCPaymentClientSkuDetails> skuDetails);
}
