package com.garbelix.operations.storagev2.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * One call per request. Check exception before using token.
 */
public interface StorageGetTokenListener {

    /**
     * token is "" when the exception occurred.
     */
    void onCompleted(GPCException exception, String token);
}
