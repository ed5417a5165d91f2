package com.garbelix.sdk.account.emailauthentication;

/**
 * Supplies the values placed into the password page URLs.
 */
public interface GPCEmailPasswordDialogCompatProxy {
    String getGameId();

    /**
     * May return null: the reset page proxy supplies no key.
     */
    String getAccessKey();

    String getLang();
}
