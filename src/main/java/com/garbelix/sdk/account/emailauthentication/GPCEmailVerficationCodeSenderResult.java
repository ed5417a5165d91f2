package com.garbelix.sdk.account.emailauthentication;

/**
 * Seconds to wait before another code may be sent; 0 when the server gives none.
 */
public class GPCEmailVerficationCodeSenderResult {
    /**
     * In seconds. It stays 0 until the server supplies one.
     */
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
