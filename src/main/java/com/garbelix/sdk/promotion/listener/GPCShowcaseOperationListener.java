package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * An interface for notifying the showcase server has been told of a dismissal.
 */
public interface GPCShowcaseOperationListener {
    /**
     * A non-null exception means the dismissal may not have reached the server.
     */
    void onFinished(GPCException exception);
}
