package com.syvitia.sdk.account.transfer;

/**
 * Told every second with the seconds left until a transfer registration expires, then once when
 * it has expired.
 */
public interface IGGAccountTransferRegistrationExpirationCountdownTimerListener {

    void tick(int secondsLeft);

    /**
     * Called once, after the last tick; no tick follows it.
     */
    void expired();
}
