package com.garbelix.sdk.payment.flow.client.google.billing;

import android.text.TextUtils;

import com.garbelix.util.Base64;
import com.garbelix.util.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingObfuscatedHelper {
    public static final String TAG = "BillingObfuscatedHelper";
    public static final int MAX_ACCOUNT_ID_LENGTH = 45;
    public static final int MAX_PROFILE_ID_LENGTH = 64;
    public static final String ENCRYPT_KEY = "";
    /**
     * Carries the two results; logValidation only logs and never changes them.
     */
    public static class ObfuscatedAccountInfo {
        public String accountId;
        public String profileId;

        public void logValidation() {
            if (TextUtils.isEmpty(accountId)) {
                LogUtils.e(TAG, "accountId is null or empty.");
            } else if (accountId.length() > 64) {
                LogUtils.e(TAG, "accountId.length() > 64, " + accountId);
            } else {
                LogUtils.i(TAG, "accountId:" + accountId);
            }

            if (TextUtils.isEmpty(profileId)) {
                LogUtils.e(TAG, "profileId is null or empty.");
            } else if (profileId.length() > MAX_PROFILE_ID_LENGTH) {
                LogUtils.e(TAG, "profileId.length() > " + MAX_PROFILE_ID_LENGTH + ", " + profileId);
            } else {
                LogUtils.i(TAG, "profileId:" + profileId);
            }
        }
    }

    /**
     * gu_id must be JSON object text, or the result is null; extra may be null or empty.
     */
    public static ObfuscatedAccountInfo buildObfuscatedIds(String gu_id, String extra) {
        try {
            JSONObject js = new JSONObject(gu_id);
            ObfuscatedAccountInfo info = new ObfuscatedAccountInfo();
            info.accountId = encodeAccountId(js);
            // A profile id failure is caught here, so the account id is still returned.
            try {
                info.profileId = buildProfileId(js, extra);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            info.logValidation();
            // A profile id is kept only when there is an account id as well.
            if(!TextUtils.isEmpty(info.profileId) && TextUtils.isEmpty(info.accountId)) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, "profileId is not empty, but accountId is null.");
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                info.profileId = "";
            }
            return info;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public static String encodeAccountId(JSONObject js) {
        try {
            if(!js.isNull("")) {
                String accountId = js.getString("");
                // The limit is strict, so 44 characters pass and 45 are rejected, logged and
                // turned into an empty string.
                if(accountId.length() < MAX_ACCOUNT_ID_LENGTH) {
                    return encrypt(accountId);
                } else {
                    LogUtils.e(TAG, "u_id over the limit:" + accountId);
                }
            } else {
                LogUtils.e(TAG, "u_id is null.");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * Builds the obfuscated profile id from server_id, cha_id and extra;
     * falls back to server_id alone when the combined value is too long.
     */
    public static String buildProfileId(JSONObject js, String extra) {
        try {
            // When a payload field exists, it must hold JSON text, and all later fields are read
            // from it instead of the outer object.
            if(!js.isNull("payload")) {
                LogUtils.i(TAG, "payload is exist.");
                js = new JSONObject(js.getString("payload"));
            }
            String serverId = "";
            if (!js.isNull("server_id")) {
                serverId = js.getString("server_id");
            } else {
                LogUtils.e(TAG, "server_id is null.");
            }
            String chaId = "";
            if(!js.isNull("")) {
                chaId = js.getString("");
            } else {
                LogUtils.e(TAG, "");
            }
            // At least one of server id or character id is required.
            if(TextUtils.isEmpty(serverId) && TextUtils.isEmpty(chaId)) {
                LogUtils.e(TAG, "server_id and cha_id is null!");
                return "";
            }
            if(TextUtils.isEmpty(extra)) {
                extra = "";
            }
            String originProfileId = String.format(Locale.US, "", serverId, chaId, extra);
            String result = null;
            // The combined raw text uses the account id limit; if it is too long, only the server
            // id is encoded.
            if(originProfileId.length() < MAX_ACCOUNT_ID_LENGTH) {
                result = encrypt(originProfileId);
            } else {
                LogUtils.e(TAG, "chaId over the limit:" + chaId);
                result = encrypt(String.format(Locale.US, "", serverId));
            }
            // The encoded length is checked against the profile cap; going over returns empty
            // rather than a truncated id.
            if(result != null && result.length() > MAX_PROFILE_ID_LENGTH) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, "serverId over the limit:" + serverId);
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                return "";
            }
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    public static String encrypt(String orginal) {
        try {
            if(TextUtils.isEmpty(orginal)) {
                LogUtils.e(TAG, "encrypt orginal is empty.");
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < orginal.length(); i++) {
                // The key index wraps modulo 20, so key positions repeat every 20 input
                // characters; XOR-ing again with the same key restores the input.
                sb.append((char)(orginal.charAt(i) ^ ENCRYPT_KEY.charAt(i % 20)));
            }
            return Base64.encode(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt error, data:" + orginal, e);
        }
        // Returns null rather than empty on an exception, so callers can receive a null id.
        return null;
    }
}
