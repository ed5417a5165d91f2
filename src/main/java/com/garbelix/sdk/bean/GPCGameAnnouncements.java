/*
 * Keeps three announcement texts set through accessors and wraps a JSON message that getCustomized
 * reads by a dotted key path; the lookup uses only the wrapped object.
 */
package com.garbelix.sdk.bean;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class GPCGameAnnouncements {

    private static final String TAG = "GPCGameAnnouncements";

    /** Notice to update the game. */
    private String update;

    /** Enforce the game update. */
    private String mandatoryUpdate;

    /** Notice to display at pre-login screen. */
    private String onLogin;

    /**
     * Root of each getCustomized lookup, kept as the object passed in.
     */
    protected JSONObject messageJsonObject;

    public GPCGameAnnouncements(JSONObject nJSONObject){
        messageJsonObject = nJSONObject;
    }

    /**
     * Descends one nested object per dot-separated part and reads the last part as text, so "a.b"
     * calls getJSONObject("a") then getString("b"). A missing or JSON-null part is logged and ends
     * the walk with null. A thrown error is also logged and gives null; this covers a middle part
     * that is not an object and a null wrapped message. An empty or null rule gives null as well.
     */
    public String getCustomized(String rule){
        String value = null;
        try{
            if (!TextUtils.isEmpty(rule)) {
                String separator = ".";
                String[] parts = rule.split("\\" + separator);
                // A rule made only of dots splits to no parts, so the whole rule is tried as one
                // key.
                if (parts.length > 0) {
                    JSONObject jsonObject = messageJsonObject;
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        if (!jsonObject.isNull(part)) {
                            if (i + 1 >= parts.length) {
                                value = jsonObject.getString(part);
                            } else {
                                jsonObject = jsonObject.getJSONObject(part);
                            }
                        } else {
                            LogUtils.w(TAG, "unknow part:" + part + ", please check Customized rule:" + rule);
                            break;
                        }
                    }
                } else {
                    if (!messageJsonObject.isNull(rule)) {
                        value = messageJsonObject.getString(rule);
                    }
                }
            }
        } catch (Exception e){
            LogUtils.w(TAG, "", e);
        }

        return value;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public String getOnLogin() {
        return onLogin;
    }

    public void setOnLogin(String onLogin) {
        this.onLogin = onLogin;
    }

}
