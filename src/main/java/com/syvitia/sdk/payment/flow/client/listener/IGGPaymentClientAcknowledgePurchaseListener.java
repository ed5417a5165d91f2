/*
 * Callback reporting the error result of acknowledging a purchase.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(IGGException error);
}
