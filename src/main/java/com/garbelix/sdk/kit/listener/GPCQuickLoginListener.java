/*
 * Receives the outcome of a quick login: the session on success, or the exception describing a
 * failure.
 */
package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of Kungfu.quickLogin.
 */
public interface GPCQuickLoginListener {
    void OnLoggedIn(GPCSession session);

    void OnError(GPCException exception);
}
