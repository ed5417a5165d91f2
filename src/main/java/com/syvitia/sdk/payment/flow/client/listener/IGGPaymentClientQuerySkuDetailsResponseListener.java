package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

/**
 * The listener of detailed list of registered products retrieved from the store.
 */
public interface IGGPaymentClientQuerySkuDetailsResponseListener {
    /**
     *
     * @param error - if something gone wrong this field contains info of the error.
     */
    void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> skuDetails);
}
