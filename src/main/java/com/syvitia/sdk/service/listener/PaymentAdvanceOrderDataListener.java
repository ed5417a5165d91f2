/*
 * Callback reporting an error, an order-detected flag and a data string.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;

public interface PaymentAdvanceOrderDataListener {
    void onPaymentLoadDataFinished(final IGGException ex, final boolean orderDetect, final String data);
}
