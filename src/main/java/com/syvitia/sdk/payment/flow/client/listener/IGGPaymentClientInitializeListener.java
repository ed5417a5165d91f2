package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Listener about the initialization of the IGGPaymentClient.
 */
public interface IGGPaymentClientInitializeListener {
    /**
     * Called when the payment client has finished initializing.
     */
    void onInitialized(final IGGException error);
}
