/*
 * Callback for a consume step, giving its error and an ownership flag.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientConsumeFinishListener {
    void onFinish(IGGException error, boolean isOwned);
}
