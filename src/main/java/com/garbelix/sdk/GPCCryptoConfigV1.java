/*
 * Parses the "v1" object of a JSON document into public fields: two string lists, a version label,
 * an RSA type and key, and a data string. parseFromJson always returns an object, filled only as
 * far as parsing got before the first missing or mistyped key.
 */
package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCCryptoConfigV1 {

    private static final String TAG = "GPCDeRegisterConfigV1";

    // isanticheatEnable V1
    public String[] enableAnticheatGameIDs = null;

    public String[] disableSDKVersions = null;


    //RSA encryption and decryption V1
    public String versionName;
    public String data;
    /**
     * Stays 0, and the string fields stay null, when parsing stops before the rsa_encryption
     * object is read.
     */
    public int RSAEncryptionType = 0;
    public String RSAEncryptionKey;

    public static GPCCryptoConfigV1 parseFromJson(String jsonData) {
        GPCCryptoConfigV1 GpcCryptoConfigV1 = new GPCCryptoConfigV1();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject configV1 = jsonObject.getJSONObject("v1");
            //isanticheatEnable v1
            GpcCryptoConfigV1.enableAnticheatGameIDs = transform(configV1.getJSONArray("enable_anticheat"));
            GpcCryptoConfigV1.disableSDKVersions = transform(configV1.getJSONArray("disable_sdk_version"));

            //RSA encryption and decryption V1
            String tempVersion = configV1.getString("version");
            // For example, "3" gives "v1.3"; an empty version leaves versionName null.
            if (!TextUtils.isEmpty(tempVersion)) {
                GpcCryptoConfigV1.versionName = "v1." + tempVersion;
            }

            GpcCryptoConfigV1.RSAEncryptionType = configV1.getJSONObject("rsa_encryption").getInt("type");
            GpcCryptoConfigV1.RSAEncryptionKey = configV1.getJSONObject("rsa_encryption").getString("key");
            GpcCryptoConfigV1.data = configV1.getString("data");
            if (GpcCryptoConfigV1.disableSDKVersions != null) {
                for (String disableSDKVersion : GpcCryptoConfigV1.disableSDKVersions) {
                    LogUtils.d(TAG, "disableSDKVersion:" + disableSDKVersion);
                }
            }
            if (GpcCryptoConfigV1.enableAnticheatGameIDs != null) {
                for (String enableAnticheatGameID : GpcCryptoConfigV1.enableAnticheatGameIDs) {
                    LogUtils.d(TAG, "enableAnticheatGameID:" + enableAnticheatGameID);
                }
            }

            LogUtils.d(TAG, "VersionName:" + GpcCryptoConfigV1.versionName);
            LogUtils.d(TAG, "Type:" + GpcCryptoConfigV1.RSAEncryptionType);
            LogUtils.d(TAG, "Key:" + GpcCryptoConfigV1.RSAEncryptionKey);
            LogUtils.d(TAG, "Data:" + GpcCryptoConfigV1.data);
        } catch (Exception e) {
            LogUtils.e(TAG, "parseFromJson:", e);
        }
        return GpcCryptoConfigV1;
    }

    private static String[] transform(JSONArray jsonArray) {
        // A null or empty array becomes null rather than an empty array, so callers must test for
        // null. An element that cannot be read as a string leaves that slot null, and the loop
        // goes on.
        if (null == jsonArray || jsonArray.length() == 0) {
            return null;
        }
        String[] strings = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                strings[i] = jsonArray.getString(i);
            } catch (Exception e) {
                LogUtils.e(TAG, "transform:", e);
            }
        }
        return strings;
    }
}
