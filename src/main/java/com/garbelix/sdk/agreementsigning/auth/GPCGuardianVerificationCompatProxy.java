package com.garbelix.sdk.agreementsigning.auth;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

/**
 * Where the guardian panel gets the game id, the user id and the web SSO token.
 */
public interface GPCGuardianVerificationCompatProxy extends GPCSSOTokenCompatProxy {

    String getGameId();

    /**
     * Spelled getUserId here but getUserID in the signing proxy, so a class serving both needs
     * both methods.
     */
    String getUserId();
}
