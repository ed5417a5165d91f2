/*
 * Callback returning an error and the order serial string.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;

public interface PaymentItemsOrdersSerialListener {
    void onPaymentItemsOrdersSerialFinished(IGGException ex, String orderSerial);
}
