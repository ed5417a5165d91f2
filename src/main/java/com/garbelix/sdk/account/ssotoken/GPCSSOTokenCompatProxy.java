package com.garbelix.sdk.account.ssotoken;

/**
 * Hook for supplying an SSO token to a webview or a web API.
 */
public interface GPCSSOTokenCompatProxy {

    /**
     * Implementations must call the listener on failure too, passing the reason in exception.
     */
    void getSSOTokenForWeb(GPCGetWebSSOTokenListener listener);

    /**
     * ssoToken is null or empty whenever no token could be had; exception then tells why.
     */
    interface GPCGetWebSSOTokenListener {
        void onComplete(GPCSSOTokenException exception, String ssoToken);
    }
}
