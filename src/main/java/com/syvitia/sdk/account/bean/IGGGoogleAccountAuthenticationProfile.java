package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGG Sdk of Google Account Authentication Profile
 */
public class IGGGoogleAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    private IGGGoogleAccountTokenType tokenType;

    public IGGGoogleAccountTokenType getTokenType() {
        return tokenType;
    }

    /**
     * IGGSdk of Google Account Token Type
     * @param tokenType  TokenType
     */
    public void setTokenType(IGGGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Return Third Party of Google Authorization Profile in JavaScript Object Notation.
     *
     * @return Third Party Authorization Profile in JSON, or an empty string on failure.
     */
    @Override
    public String toJson() {
        // Builds the Google payload with two keys, "token" and "token_type". Returns "" instead of
        // throwing when JSON building fails.
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", super.getToken());
            // The wire value is the enum's lowercase name, so ID_TOKEN is sent as "id_token" and
            // ACCESS_TOKEN as "access_token".
            jo.put("token_type", tokenType.getName());
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
            return "";
        }
    }

    /**
     * Each constant carries the exact string the JSON payload uses. Renaming a constant does not
     * change the wire value, but editing its string does.
     */
    public enum IGGGoogleAccountTokenType {
        ID_TOKEN("id_token"),
        ACCESS_TOKEN("access_token");

        private String name;

        IGGGoogleAccountTokenType(final String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

}
