package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * Receives the loaded items (subscription items first); it may be called first with the items
 * shown early and then with the final ones.
 */
public interface IGPCLoadItemsListener {
    /**
     * A load may call this twice, so a receiver should replace its list rather than add to it.
     */
    void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items);
}
