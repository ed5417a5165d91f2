/*
 * Callback for the end of an acknowledgement, carrying only its error state.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCException exception);
}
