package com.garbelix.sdk.accountmanagementguideline.valueobject;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * One account bound to the user: its platform type, its key on that platform and a display name.
 */
public class GPCUserBindingProfile {
    private static final String TAG = "GPCUserBindingProfile";

    private String type;
    private String key;
    private boolean hasBound;
    /**
     * Starts as "", so a profile without a label shows an empty name rather than null.
     */
    private String displayName = "";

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

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Builds the profile from a successful bind response, whose "data" holds "type", "key" and
     * "label" like the entries of the binding list. Returns null when "data" is missing or not
     * readable.
     */
    public static GPCUserBindingProfile create(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            LogUtils.w(TAG, "bind response has no data");
            return null;
        }
        try {
            GPCUserBindingProfile profile = new GPCUserBindingProfile();
            // getString throws when "type" or "key" is missing, and the catch then returns null.
            profile.setType(data.getString("type"));
            profile.setKey(data.getString("key"));
            // This is only built from a successful bind response, so the profile is always marked
            // bound.
            profile.setHasBound(true);
            // An absent or empty label keeps the default "".
            String label = data.optString("label", "");
            if (!label.isEmpty()) {
                profile.setDisplayName(label);
            }
            return profile;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }
}
