/*
 * Callback through which the submit service returns its error and result; GPCRealNameVerification
 * passes both on unchanged.
 */
package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

public interface VerificationSubmitListener {
    void onResult(GPCException error, GPCRealNameVerificationResult realNameVerificationResult);
}
