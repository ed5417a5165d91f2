package com.garbelix.sdk.account.ssotoken;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web SSO token that comes with an access key, with its creation and expiry times in seconds.
 */
public class GPCSSOToken {

    private static final String TAG = "GPCWebSSOToken";

    /**
     * A token is treated as expired once less than five minutes of its lifetime remain.
     */
    private static final long EXPIRES_OFFSET = 1000 * 60 * 5;

    public static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
    public static final String KEY_CREATE_AT = "create_at";
    public static final String KEY_EXPIRES_AT = "expires_at";
    public static final String KEY_ACCESS_KEY = "access_key";

    private String ssoToken;
    private long createAt;
    private long expiresAt;
    private final String accessKey;

    public GPCSSOToken(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getAccessKey() {
        return accessKey;
    }

    /**
     * True when a token is present and more than five minutes remain before it expires.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.d(TAG, "SSO Token is null");
            return false;
        }
        // expiresAt is in seconds, so it is scaled to milliseconds. With expiresAt = 1,000,000 s
        // (1,000,000,000 ms), the token is valid only while the current time is below 999,700,000
        // ms. An absent expiresAt of 0 is always expired.
        if (System.currentTimeMillis() + EXPIRES_OFFSET > expiresAt * 1000) {
            LogUtils.d(TAG, "SSO Token is overdued");
            return false;
        }
        return true;
    }

    /**
     * Reads "sso_token", "create_at" and "expires_at" from the data of an access key response;
     * absent fields stay empty, so the token is then not valid.
     */
    public static GPCSSOToken createFormJsonForAccessKeyReponse(String accessKey, JSONObject data) throws JSONException {
        GPCSSOToken token = new GPCSSOToken(accessKey);
        // The response names the token "sso_token", but the persisted form uses "web_sso_token".
        // The two JSON formats cannot be read with each other's parser.
        if (!data.isNull("sso_token")) {
            token.ssoToken = data.getString("sso_token");
        }
        if (!data.isNull(KEY_CREATE_AT)) {
            token.createAt = data.getLong(KEY_CREATE_AT);
        }
        if (!data.isNull(KEY_EXPIRES_AT)) {
            token.expiresAt = data.getLong(KEY_EXPIRES_AT);
        }
        return token;
    }

    /**
     * Reads what toPersistenceJson wrote; returns null for empty or malformed input.
     */
    public static GPCSSOToken createFormPersistenceJson(String persistence) {
        if (TextUtils.isEmpty(persistence)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(persistence);
            // A missing access key gives a token whose getAccessKey returns null.
            GPCSSOToken token = new GPCSSOToken(object.isNull(KEY_ACCESS_KEY) ? null : object.getString(KEY_ACCESS_KEY));
            if (!object.isNull(KEY_WEB_SSO_TOKEN)) {
                token.ssoToken = object.getString(KEY_WEB_SSO_TOKEN);
            }
            // optLong gives 0 for absent fields, so a record without expires_at reads back as
            // expired.
            token.createAt = object.optLong(KEY_CREATE_AT);
            token.expiresAt = object.optLong(KEY_EXPIRES_AT);
            return token;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Returns "" on failure, which createFormPersistenceJson treats as nothing stored.
     */
    public String toPersistenceJson() {
        try {
            JSONObject object = new JSONObject();
            // org.json drops keys whose value is null. A null token or access key is therefore
            // omitted here and reads back as null.
            object.put(KEY_WEB_SSO_TOKEN, ssoToken);
            object.put(KEY_CREATE_AT, createAt);
            object.put(KEY_EXPIRES_AT, expiresAt);
            object.put(KEY_ACCESS_KEY, accessKey);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }
}
