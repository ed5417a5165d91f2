package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * An interface for notifying a showcase operation (dismiss, dismiss forever) has finished.
 */
public interface IGGShowcaseOperationListener {
    /**
     * @param exception the IGGException object if the request failed.
     */
    void onFinished(IGGException exception);
}
