package com.garbelix.sdk.account.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of an access key check: whether the key is still valid, and the raw "data" object of the
 * response (null on failure).
 */
public interface VerifyAccessKeyListener {
    /**
     * Check exception before trusting personalInfoVaild, because rawResponse is null on failure.
     */
    void onComplete(GPCException exception, boolean personalInfoVaild, String rawResponse);
}
