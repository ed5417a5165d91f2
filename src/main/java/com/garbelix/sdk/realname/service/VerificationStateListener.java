package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/**
 * Result callback without the cache time that GPCVerificationStateListener also reports.
 */
public interface VerificationStateListener {

    /**
     * The same pair GPCVerificationStateListener reports, minus cacheTime.
     */
    void onResult(GPCException error, GPCRealNameVerificationResult result);
}
