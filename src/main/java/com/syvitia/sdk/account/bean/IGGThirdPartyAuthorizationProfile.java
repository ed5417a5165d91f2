package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGG Sdk of Third Party Authorization Profile: the platform is sent as "type" and toJson() as
 * "platform_token". Subclasses add their own token fields.
 */
public class IGGThirdPartyAuthorizationProfile {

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

    /**
     * Return Third Party Authorization Profile in JavaScript Object Notation.
     *
     * @return Third Party Authorization Profile in JSON, or an empty string on failure.
     */
    public String toJson() {
        // Only token is written; the platform goes separately as "type". A null token leaves the
        // key out and yields "{}". Failure returns "", not null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", token);
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
            return "";
        }
    }
}
