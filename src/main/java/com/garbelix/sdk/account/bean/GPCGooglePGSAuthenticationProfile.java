/*
 * Holds a sign-in profile whose platform is fixed to "googlepgs" at construction. toJson writes
 * the auth code and player id as JSON, and returns an empty string if building the JSON fails.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCGooglePGSAuthenticationProfile extends GPCThirdPartyAuthorizationProfile {
    private static final String TAG = "GPCGooglePGSAuthenticationProfile";

    private String gameAuthCode;
    private String playerId;

    public GPCGooglePGSAuthenticationProfile() {
        super();
        this.setPlatform("googlepgs");
    }

    public String getGameAuthCode() {
        return gameAuthCode;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setGameAuthCode(String gameAuthCode) {
        this.gameAuthCode = gameAuthCode;
        // Keeps the inherited token in step with the auth code, so code reading the base token
        // sees the same value.
        this.setToken(gameAuthCode);
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("auth_code", this.getGameAuthCode());
            object.put("player_id", this.getPlayerId());
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }
}
