package com.garbelix.sdk.account;

/**
 * Told when the current session has expired and the user must log in again.
 */
public interface GPCLoginDelegate {
    void onSessionExpired(GPCSession session);
}
