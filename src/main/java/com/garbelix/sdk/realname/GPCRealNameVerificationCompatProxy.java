package com.garbelix.sdk.realname;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

import java.util.Map;

/**
 * Where real-name verification gets the player's ids, access key, web SSO token and the extra
 * headers of its web panel.
 */
public interface GPCRealNameVerificationCompatProxy extends GPCSSOTokenCompatProxy {

    String getUserId();

    String getGameId();

    String getAccessKey();

    /**
     * The default implementation returns a fresh copy on each call, so callers may modify it.
     */
    Map<String, String> getCommonWebViewRequestHeaders();
}
