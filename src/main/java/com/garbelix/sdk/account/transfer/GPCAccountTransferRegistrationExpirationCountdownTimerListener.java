package com.garbelix.sdk.account.transfer;

/**
 * Ticks of the transfer registration countdown.
 */
public interface GPCAccountTransferRegistrationExpirationCountdownTimerListener {
    /**
     * Seconds left before the registration expires.
     */
    void tick(int seconds);

    /**
     * Called once the registration has expired, after which no seconds remain.
     */
    void expired();
}
