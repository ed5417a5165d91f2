/*
 * Plain mutable holder of a Play Games profile plus its auth code, mirroring PGSPlayer's fields.
 */
package com.garbelix.sdk.account.pgs.helper.bean;

public class GPCGetGooglePGSAuthenticationProfileResult {
    public String displayName;
    public String playerId;
    public String authCode;
    public String title;
    public long retrievedTimestamp;
}
