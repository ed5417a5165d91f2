package com.syvitia.sdk.account.emailauthentication;

/**
 * Supplies the values placed into the password web page URL.
 */
public interface IGGEmailPasswordDialogCompatProxy {

    /**
     * The key placed into the page URL for the current player.
     */
    String getAccessKey();

    String getGameId();

    String getLang();
}
