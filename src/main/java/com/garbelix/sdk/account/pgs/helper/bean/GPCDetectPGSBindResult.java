/*
 * Plain mutable holder of a bind check: flag, player id, auth code and bound user id.
 */
package com.garbelix.sdk.account.pgs.helper.bean;

public class GPCDetectPGSBindResult {
    public boolean hasBound;
    public String playerId;
    public String authCode;
    public String boundUserID;
}
