/*
 * Callback for a finished consume call, handing back its error and the purchase involved.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

public interface IGGPaymentClientConsumePurchaseListener {
    void onConsumeFinished(IGGException error, IGGPaymentClientPurchase purchase);
}
