package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.util.LogUtils;

import org.json.JSONObject;

/**
 * 该IGG账号已绑定的一个账户：类型（登录方式）、在该平台上的标识与显示名
 */
public class IGGUserBindingProfile {

    private static final String TAG = "IGGUserBindingProfile";

    private String type;
    private String key;
    private String displayName;
    private boolean hasBound;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    /**
     * Builds the profile from a successful bind response, whose "data" holds "type", "key" and
     * "label" like the entries of the binding list. Returns null when "data" is missing or
     * incomplete; the guideline skips a null profile.
     */
    public static IGGUserBindingProfile create(JSONObject response) {
        // optJSONObject gives null when "data" is missing or is not an object, so both cases end
        // here.
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            LogUtils.w(TAG, "bind response has no data");
            return null;
        }
        try {
            IGGUserBindingProfile profile = new IGGUserBindingProfile();
            // getString throws when "type" or "key" is absent; the catch then returns null.
            profile.setType(data.getString("type"));
            profile.setKey(data.getString("key"));
            // Always true here, since this path builds profiles only from bind responses.
            profile.setHasBound(true);
            // optString gives "" for a missing label, so displayName stays null rather than empty.
            String label = data.optString("label");
            if (label.length() > 0) {
                profile.setDisplayName(label);
            }
            return profile;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }
}
