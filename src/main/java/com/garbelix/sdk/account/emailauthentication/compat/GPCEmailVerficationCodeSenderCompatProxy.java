package com.garbelix.sdk.account.emailauthentication.compat;

/**
 * Supplies the game's secret key, the current access key and the game id to the email
 * authentication requests.
 */
public interface GPCEmailVerficationCodeSenderCompatProxy {
    String getSecretKey();

    /**
     * May be "" before login, as the default proxy returns.
     */
    String getAccesskey();

    String getGameId();
}
