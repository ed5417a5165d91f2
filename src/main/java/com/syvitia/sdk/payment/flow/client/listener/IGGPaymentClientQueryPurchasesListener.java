/*
 * Callback for a purchase query, delivering its error and the list of purchases found.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(IGGException error, List<IGGPaymentClientPurchase> purchases);
}
