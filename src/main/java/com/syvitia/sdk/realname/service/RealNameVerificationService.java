/*
 * Contract for requesting a player's real-name state by player ID, access key and game ID.
 */
package com.syvitia.sdk.realname.service;

public interface RealNameVerificationService {

    public void requestState(String iggId, String accessKey, String gameid, VerificationStateListener callback);
}
