/*
 * Completion callback carrying an error, the payment item list and a separate discount item list.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface PaymentItemsListener {

    void onComplete(final IGGException ex, final List<IGGGameItem> paymentItems, final List<IGGGameItem> discountPaymentItems);
}
