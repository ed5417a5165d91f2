package com.garbelix.operations.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Completion callback for opening the customer service panel.
 */
public interface ContactCustomerServiceListener {

    /**
     * Called once: a none exception when the customer service panel was opened.
     */
    void onComplete(GPCException exception);
}
