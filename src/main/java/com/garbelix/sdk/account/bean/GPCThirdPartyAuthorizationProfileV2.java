/*
 * Extends the third-party profile with a token type, and serializes the inherited token plus the
 * type's name as a JSON string.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class GPCThirdPartyAuthorizationProfileV2 extends GPCThirdPartyAuthorizationProfile {
    protected GPCAccountTokenType tokenType;

    public GPCAccountTokenType getTokenType() {
        return tokenType;
    }

    public void setTokenType(GPCAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("token", super.getToken());
            // If tokenType was never set, this call throws and the catch returns an empty string.
            object.put("token_type", tokenType.getName());
            return object.toString();
        } catch (Exception e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
        }
        return "";
    }

}
