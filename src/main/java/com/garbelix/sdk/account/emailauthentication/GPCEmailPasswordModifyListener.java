/*
 * Receives the outcome of a password change as one exception argument.
 */
package com.garbelix.sdk.account.emailauthentication;

import com.garbelix.sdk.error.GPCException;

public interface GPCEmailPasswordModifyListener {
    void onResult(GPCException exception);
}
