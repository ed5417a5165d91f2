package com.garbelix.sdk.realname.service;

/**
 * The real-name API (/ums/verify/client/*), authorised by the web SSO token.
 */
public interface RealNameVerificationService {

    /**
     * ssoToken authorises the call, and userId and gameId name the account and game checked.
     */
    void requestState(String ssoToken, String userId, String gameId, VerificationStateListener callback);

    void submit(String ssoToken, String userId, String gameId, String name, String idCard, VerificationSubmitListener callback);
}
