package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * Receives the in-app items and the subscription items of the card list.
 */
public interface PaymentItemsListener {
    void onComplete(GPCException exception, List<GPCGameItem> items, List<GPCGameItem> subItems);

    /**
     * Same lists as onComplete, but taken from the cache.
     */
    void onCompleteCacheData(GPCException exception, List<GPCGameItem> items, List<GPCGameItem> subItems);
}
