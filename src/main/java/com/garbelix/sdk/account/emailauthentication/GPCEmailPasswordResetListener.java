/*
 * Receives the outcome of a password reset as one exception argument.
 */
package com.garbelix.sdk.account.emailauthentication;

import com.garbelix.sdk.error.GPCException;

public interface GPCEmailPasswordResetListener {
    void onResult(GPCException exception);
}
