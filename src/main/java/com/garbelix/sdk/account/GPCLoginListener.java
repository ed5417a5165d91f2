package com.garbelix.sdk.account;

import com.garbelix.sdk.error.GPCException;

/**
 * Receives the result of a login. On failure the session is null.
 */
public interface GPCLoginListener {
    void onLoginFinished(GPCException exception, GPCSession session);
}
