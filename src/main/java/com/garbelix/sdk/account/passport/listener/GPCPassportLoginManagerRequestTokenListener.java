package com.garbelix.sdk.account.passport.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of the passport page: the passport token, and whether the passport account was just
 * created. The token is null on failure.
 */
public interface GPCPassportLoginManagerRequestTokenListener {
    /**
     * Called at most once per login. isNewUser is false on every failure.
     */
    void onLoginPassportResult(GPCException exception, String token, boolean isNewUser);
}
