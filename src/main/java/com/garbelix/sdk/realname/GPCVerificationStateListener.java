package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/**
 * @see com.garbelix.sdk.realname.helper.RealNameVerification#requestState(GPCVerificationStateListener)
 */
public interface GPCVerificationStateListener {

    /**
     * Result callback
     *
     * @param error     Error code; set together with a result when a cached result stands in
     * @param result    Verification result
     * @param cacheTime When the cached result was saved (milliseconds), 0 for a fresh one
     */
    void onResult(GPCException error, GPCRealNameVerificationResult result, long cacheTime);
}
