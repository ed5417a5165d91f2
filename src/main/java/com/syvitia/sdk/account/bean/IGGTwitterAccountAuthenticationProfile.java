package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGG Sdk of Twitter Account Authentication Profile
 */
public class IGGTwitterAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    private String tokenSecret;

    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * IGGSdk of Twitter Account Token Secret
     * @param tokenSecret  TokenSecret
     */
    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /**
     * Return Third Party of Twitter Authorization Profile in JavaScript Object Notation.
     *
     * @return Third Party Authorization Profile in JSON, or an empty string on failure.
     */
    @Override
    public String toJson() {
        // Twitter needs the token secret alongside the token. Returns "" instead of throwing when
        // JSON building fails.
        JSONObject jo  = new JSONObject();
        try {
            jo.put("token", super.getToken());
            // org.json drops the key when the value is null, so an unset secret leaves
            // "token_secret" out of the output.
            jo.put("token_secret", tokenSecret);
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
            return "";
        }
    }

}
