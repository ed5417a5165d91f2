/*
 * Callback telling whether a payment client's setup succeeded or failed.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentClientInitializeListener {
    void onInitialized(GPCException exception);
}
