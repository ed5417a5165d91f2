/*
 * Callback delivering an error and a combined game item and user limit result object.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;

public interface PaymentItemsAndUserLimitListener {
    public void onPaymentItemsLoadFinished(final IGGException ex, final IGGGameItemAndUserLimit result);
}
