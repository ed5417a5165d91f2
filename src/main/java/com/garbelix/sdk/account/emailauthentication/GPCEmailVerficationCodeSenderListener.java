package com.garbelix.sdk.account.emailauthentication;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of sending an email verification code; the result is null on failure.
 */
public interface GPCEmailVerficationCodeSenderListener {
    /**
     * Check the exception first. Result is null whenever sending failed.
     */
    void onSend(GPCException exception, GPCEmailVerficationCodeSenderResult result);
}
