package com.garbelix.sdk.push;

/**
 * Receives the push token a provider fetched; an empty token means none was got.
 */
public interface IGetPushTokenCallback {

    /**
     * GeTui always passes "" here, so "" must be read as no token.
     */
    void onGot(String token);
}
