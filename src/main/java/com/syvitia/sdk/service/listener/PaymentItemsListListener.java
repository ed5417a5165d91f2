/*
 * Callback that delivers an error together with a loaded list of game items.
 */
package com.syvitia.sdk.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface PaymentItemsListListener {

    void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> result);
}
