package com.garbelix.sdk.agreementsigning;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

/**
 * 用户协议签署的兼容代理。
 * Where agreement signing gets the game id, the user id and the web SSO token.
 */
public interface GPCAgreementSigningCompatProxy extends GPCSSOTokenCompatProxy {

    String getGameId();

    /**
     * Goes into the last-signing timestamp key together with the game id.
     */
    String getUserID();
}
