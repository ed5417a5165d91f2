package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGSdk of Wechat Account Authentication Profile
 */
public class IGGWechatAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    /**
     * Return Third Party of Wechat Authorization Profile in JavaScript Object Notation.
     *
     * @return Third Party Authorization Profile in JSON, or an empty string on failure.
     */
    @Override
    public String toJson() {
        JSONObject jo  = new JSONObject();
        try {
            // The inherited token is sent under the key "code", not "token".
            jo.put("code", super.getToken());
            return jo.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
            return "";
        }
    }

    @Override
    public String getPlatform() {
        return "wechat";
    }

}
