package com.garbelix.sdk.agreementsigning.bean;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * One policy document. version and innerVersion keep their defaults when the server leaves them
 * out.
 */
public class GPCAgreement {
    public static final String TAG = "GPCAgreement";

    /** Document id */
    public int id;
    /** Title of the agreement document */
    public String title = "";
    /** Agreement type */
    public int type;
    /** Agreement version */
    public String version = "";
    /** Agreement url */
    public String url = "";
    /** Localized name of the type */
    public String localizedName = "";
    /** Inner version */
    public int innerVersion;
    /** Listed on the settings page */
    public boolean showInSettingPage;
    /** Title style, null when the server sends none */
    public GPCPolicyTextStyle policyTextStyle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public int getInnerVersion() {
        return innerVersion;
    }

    public void setInnerVersion(int innerVersion) {
        this.innerVersion = innerVersion;
    }

    public boolean isShowInSettingPage() {
        return showInSettingPage;
    }

    public void setShowInSettingPage(boolean showInSettingPage) {
        this.showInSettingPage = showInSettingPage;
    }

    public GPCPolicyTextStyle getPolicyTextStyle() {
        return policyTextStyle;
    }

    public void setPolicyTextStyle(GPCPolicyTextStyle policyTextStyle) {
        this.policyTextStyle = policyTextStyle;
    }

    /**
     * Reads one policy of the consent-mode replies; id, title, type, typeLabel and url are
     * required, the rest optional. Returns null when a required key is missing.
     */
    public static GPCAgreement createFromJson(JSONObject json) {
        try {
            GPCAgreement agreement = new GPCAgreement();
            // getInt also accepts a numeric string such as "12"; a non-numeric value ends in null,
            // like a missing key.
            agreement.id = json.getInt("id");
            agreement.title = json.getString("title");
            agreement.type = json.getInt("type");
            // The JSON key is typeLabel, not localizedName.
            agreement.localizedName = json.getString("typeLabel");
            agreement.url = json.getString("url");
            // Without the key, version stays "" and innerVersion stays 0.
            if (json.has("version")) {
                agreement.version = json.getString("version");
            }
            // An explicit JSON null passes has() but makes getInt throw, so the whole policy comes
            // back null.
            if (json.has("innerVersion")) {
                agreement.innerVersion = json.getInt("innerVersion");
            }
            // isNull is true for a missing key too. Only 1 sets true; 0, 2 or a non-numeric value
            // leaves false.
            if (!json.isNull("showInSettingPage")) {
                agreement.showInSettingPage = 1 == json.optInt("showInSettingPage");
            }
            JSONObject style = json.optJSONObject("style");
            if (style != null) {
                // Any flag of 1 or more counts; a missing flag reads as 0, false. color is null
                // when missing or JSON null.
                agreement.policyTextStyle = new GPCPolicyTextStyle(style.optInt("bold") >= 1,
                        style.optInt("italic") >= 1, style.isNull("color") ? null : style.optString("color"));
            }
            return agreement;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "GPCAgreement{id=" + id + ", type=" + type + ", version='" + version + "', innerVersion=" + innerVersion + "}";
    }
}
