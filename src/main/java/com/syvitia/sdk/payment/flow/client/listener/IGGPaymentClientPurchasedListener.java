package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

/**
 *The listener to complete a transaction when user purchases the item app in the store.
 */
public interface IGGPaymentClientPurchasedListener {
    /**
     * Gets the store's purchase result, which can hold several purchases at once.
     */
    void onPurchased(IGGException error, List<IGGPaymentClientPurchase> purchases);
}
