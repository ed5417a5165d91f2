package com.garbelix.tsh.pay.flow.client.google.billing;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Base64;
import com.garbelix.operations.utils.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingObfuscatedIdHelper {

    public static final String TAG = "BillingObfuscatedHelper";
    public static final String EMPTY_KEY = "";

    public static final int MAX_ENCRYPTED_LENGTH = 64;
    /**
     * Inputs must be strictly shorter than this, so 44 characters pass and 45 do not. If each
     * XORed character is one UTF-8 byte, 44 characters give ceil(44/3)*4 = 60 padded Base64
     * characters, which is within MAX_ENCRYPTED_LENGTH.
     */
    public static final int MAX_ID_LENGTH = 45;

    public static String getAccountId(JSONObject payload) {
        try {
            // isNull is true both for a missing key and for a JSON null, and both cases end in
            // EMPTY_KEY.
            if (!payload.isNull(EMPTY_KEY)) {
                String uid = payload.getString(EMPTY_KEY);
                if (uid.length() < MAX_ID_LENGTH) {
                    return obfuscate(uid);
                }
                LogUtils.e(TAG, "u_id over the limit:" + uid);
            } else {
                LogUtils.e(TAG, "u_id is null.");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return EMPTY_KEY;
    }

    public static String getProfileId(JSONObject payload) {
        String serverId = BillingObfuscatedIdHelper.EMPTY_KEY;
        String chaId = BillingObfuscatedIdHelper.EMPTY_KEY;
        try {
            //如果直接调用getProfileId方法，则payload就不是带payload的json格式了
            if (!payload.isNull("payload")) {
                LogUtils.i(TAG, "payload is exist.");
                // The nested value must itself be JSON text. Otherwise the JSONObject constructor
                // throws, the catch below logs it, and the method returns EMPTY_KEY. After this
                // reassignment, every later lookup reads the inner object.
                String payloadVal = payload.getString("payload");
                payload = new JSONObject(payloadVal);
            }

            if (!payload.isNull("server_id")) {
                serverId = payload.getString("server_id");
            } else {
                LogUtils.e(TAG, "server_id is null.");
            }

            if (!payload.isNull(EMPTY_KEY)) {
                chaId = payload.getString(EMPTY_KEY);
            } else {
                LogUtils.e(TAG, EMPTY_KEY);
            }

            // Only returns early when both ids are missing or empty, so one present id is enough
            // to continue.
            if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(chaId)) {
                LogUtils.e(TAG, "server_id and cha_id is null!");
                return EMPTY_KEY;
            }

            String toEncryptStr = String.format(Locale.US, "", serverId,
                    chaId);
            String profileId;
            if (toEncryptStr.length() < MAX_ID_LENGTH) {
                profileId = obfuscate(toEncryptStr);
            } else {
                LogUtils.e(TAG, "chaId over the limit:" + chaId);

                toEncryptStr = String.format(Locale.US, "",
                        serverId);
                profileId = obfuscate(toEncryptStr);
            }

            if (profileId != null && profileId.length() > MAX_ENCRYPTED_LENGTH) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, "serverId over the limit:" + serverId);
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                return EMPTY_KEY;
            }
            return profileId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return EMPTY_KEY;
    }


    /**
     * XORs each character with the key and Base64-encodes the UTF-8 result.
     * Returns null if encoding fails.
     */
    public static String obfuscate(String original) {
        try {
            // Empty or null input returns "" at once, so the XOR loop never runs on it.
            if (TextUtils.isEmpty(original)) {
                LogUtils.e(TAG, "encrypt orginal is empty.");
                return "";
            }

            StringBuilder s = new StringBuilder();
            for (int i = 0; i < original.length(); i++) {
                // The key position cycles every 20 characters. For example, index 20 reuses key
                // position 0 and index 21 reuses position 1.
                s.append((char) (original.charAt(i) ^ EMPTY_KEY.charAt(i % 20)));
            }
            // An encoding failure here is caught below and turned into a null return.
            byte[] encryptData = s.toString().getBytes("UTF-8");
            return Base64.encode(encryptData);
        } catch (Exception e) {
            LogUtils.e(TAG, "encrypt error, data:" + original, e);
            return null;
        }
    }

    public static BillingAccountInfo parseAccountInfo(String payload) {
        BillingAccountInfo ret = null;
        try {
            // If the payload is not valid JSON, the JSONException is caught below and the method
            // returns null. Callers must therefore handle a null result.
            JSONObject obj = new JSONObject(payload);
            ret = new BillingAccountInfo();
            ret.accountId = getAccountId(obj);
            try {
                ret.profileId = getProfileId(obj);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

            // validate only logs, so it never changes either id.
            ret.validate();
            // After this check, a non-null result carries a non-empty profileId only if accountId
            // is also non-empty.
            if (!TextUtils.isEmpty(ret.profileId) && TextUtils.isEmpty(ret.accountId)) {
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                LogUtils.e(TAG, BillingAccountInfo.PROFILE_ID + " is not empty, but " + BillingAccountInfo.ACCOUNT_ID + " is null.");
                LogUtils.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                ret.profileId = EMPTY_KEY; //清空profileId
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return ret;
    }

    public static class BillingAccountInfo {
        static final String ACCOUNT_ID = "accountId";
        static final String PROFILE_ID = "profileId";
        public String accountId;
        public String profileId;

        /**
         * Each id is logged at error level when it is empty or longer than MAX_ENCRYPTED_LENGTH,
         * and at info level otherwise.
         */
        public void validate() {
            if (TextUtils.isEmpty(accountId)) {
                LogUtils.e(TAG, ACCOUNT_ID + " is null or empty.");
            } else if (accountId.length() > MAX_ENCRYPTED_LENGTH) {
                LogUtils.e(TAG, ACCOUNT_ID + ".length() > " + MAX_ENCRYPTED_LENGTH + ", " + accountId);
            } else {
                LogUtils.i(TAG, ACCOUNT_ID + ":" + accountId);
            }

            if (TextUtils.isEmpty(profileId)) {
                LogUtils.e(TAG, PROFILE_ID + " is null or empty.");
            } else if (profileId.length() > MAX_ENCRYPTED_LENGTH) {
                LogUtils.e(TAG, PROFILE_ID + ".length() > " + MAX_ENCRYPTED_LENGTH + ", " + profileId);
            } else {
                LogUtils.i(TAG, PROFILE_ID + ":" + profileId);
            }
        }
    }
}
