/*
 * Holds a third-party platform name and its token; toJson writes only the token, as {"token":...},
 * leaving the platform out, and returns an empty string if building the JSON fails.
 */
package com.garbelix.sdk.account.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform and token of a third-party account, sent as "type" and "platform_token" when logging in,
 * creating or binding.
 */
public class GPCThirdPartyAuthorizationProfile {
    private static final String TAG = "ThirdPartyAuthorizationProfile";

    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // With a null token org.json drops the key, so the result is "{}".
            object.put("token", token);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }
}
