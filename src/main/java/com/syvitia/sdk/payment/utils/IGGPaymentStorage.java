/*
 * Persists payment data in a LocalStorage named payment_message: a retry interval, named boolean
 * flags, and purchase details for each order. Purchase details are written as a JSON object of
 * iggid, game_id and payload, AES-encrypted and Base64-encoded, under the key payload_ plus the
 * order id. Reading reverses that path into a PurchaseInfoCache. The AES key is derived once in
 * the constructor; without it nothing is cached and every lookup yields null.
 */
package com.syvitia.sdk.payment.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;

import org.json.JSONObject;

public class IGGPaymentStorage {
    private static final String TAG = "PaymentStorage";
    public static final String storagePushName = "payment_message";
    private LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        this.storage = new LocalStorage(context, storagePushName);
        // The mixed result becomes the AES key. A 64-character result is cut to its first 16
        // characters, while any other length is used whole.
        this.realSecretKey = new SecretKeyHelper().mix(MIX_SECRET_KEY);
        if (this.realSecretKey != null && this.realSecretKey.length() == 64) {
            this.realSecretKey = this.realSecretKey.substring(0, 16);
        }
    }

    public int currentRetryInterval() {
        return this.storage.readInt("retry_interval");
    }

    public synchronized void setRetryInterval(int interval) {
        this.storage.writeInt("retry_interval", interval);
    }

    public boolean readFlag(String key) {
        return this.storage.readBoolean(key);
    }

    public void setFlag(String key, boolean value) {
        this.storage.writeBoolean(key, value);
    }

    /**
     * 缓存订单的IGGID以便购买结果后使用
     *
     * @param purchaseInfo purchaseInfo
     */
    public void cachePurchaseInfo(PurchaseInfoCache purchaseInfo) {
        LogUtils.d(TAG, "cachePurchaseInfo:" + purchaseInfo);
        JSONObject adp = new JSONObject();
        // Only these three fields are stored, because the order id lives in the storage key and
        // serverId and chaId are parsed again from payload on read. A null field is dropped by
        // JSONObject.put and reads back as an empty string.
        jsonObjectSafePutString(adp, "iggid", purchaseInfo.IGGID);
        jsonObjectSafePutString(adp, "game_id", purchaseInfo.gameId);
        jsonObjectSafePutString(adp, "payload", purchaseInfo.payload);
        String encryData = encodePurchaseInfo(adp.toString());
        // An empty result, as when no key exists, skips the write for this order.
        if (!TextUtils.isEmpty(encryData)) {
            this.storage.writeString("payload_" + purchaseInfo.orderId, encryData);
        }
    }

    /**
     * Null when the mix step gave null; encode and decode then return empty strings.
     */
    private String realSecretKey;
    private final static String MIX_SECRET_KEY = "YOUR_MIX_SECRET_KEY";

    private String encodePurchaseInfo(String info) {
        String outStr = "";
        if (realSecretKey != null) {
            // The same key bytes act as both key and IV, so decoding works only with the very same
            // derived key.
            outStr = AESUtils.encryptAndBase64Encode(info, realSecretKey.getBytes(), realSecretKey.getBytes());
        }
        LogUtils.d(TAG, "encodePurchaseInfo:" + outStr);
        return outStr;
    }

    private String decodePurchaseInfo(String info) {
        String outStr = "";
        if (realSecretKey != null) {
            outStr = AESUtils.decryptBase64EncodeData(info, realSecretKey.getBytes(), realSecretKey.getBytes());
        }
        LogUtils.d(TAG, "decodePurchaseInfo:" + outStr);
        return outStr;
    }

    /**
     * Returns null when the decrypted text is not a JSON object, because the JSONObject
     * constructor below then throws; for example, an empty decode result gives null. Within valid
     * JSON, a missing field becomes an empty string instead.
     */
    public PurchaseInfoCache getIGGIDOfPurchaseInfo(String orderId) {
        String encryptCache = this.storage.readString("payload_" + orderId);
        PurchaseInfoCache purchaseInfo = null;
        LogUtils.d(TAG, "encrypt cachePurchaseInfo:" + encryptCache);
        String dataCache = decodePurchaseInfo(encryptCache);
        LogUtils.d(TAG, "decrypt cachePurchaseInfo:" + dataCache);
        try {
            JSONObject adp = new JSONObject(dataCache);
            String IGGId = jsonObjectSafeGetString(adp, "iggid", "");
            String gameId = jsonObjectSafeGetString(adp, "game_id", "");
            String payload = jsonObjectSafeGetString(adp, "payload", "");
            purchaseInfo = new PurchaseInfoCache(orderId, IGGId, gameId, payload);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        LogUtils.d(TAG, "getIGGIDOfPurchaseInfo:" + purchaseInfo);
        return purchaseInfo;
    }

    private String jsonObjectSafeGetString(JSONObject adp, String name, String def) {
        try {
            return adp.getString(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return def;
        }
    }

    private void jsonObjectSafePutString(JSONObject adp, String name, String value) {
        try {
            adp.put(name, value);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Rebuilt on each lookup, with serverId and chaId taken from payload rather than from storage.
     * If payload isn't JSON or lacks server_id, serverId stays 0 and chaId stays null, because
     * getInt throws before cha_id is read; for example, payload {"cha_id":"x"} gives serverId 0
     * and chaId null.
     */
    public static class PurchaseInfoCache {
        public String orderId;
        public String IGGID;
        public String gameId;
        public String payload;
        public int serverId;
        public String chaId;

        public PurchaseInfoCache(String orderId, String IGGID, String gameId, String payload) {
            this.orderId = orderId;
            this.IGGID = IGGID;
            this.gameId = gameId;
            this.payload = payload;
            try {
                JSONObject adp = new JSONObject(payload);
                serverId = adp.getInt("server_id");
                chaId = adp.getString("cha_id");
            } catch (Exception ex) {
                LogUtils.e(TAG, "", ex);
            }
            LogUtils.i(TAG, "orderId:" + this.orderId + ", IGGID:" + this.IGGID + ", gameId:" + this.gameId + ", serverId:" + this.serverId + ", chaId:" + this.chaId);
        }

        @Override
        public String toString() {
            return "orderId:" + orderId + ",IGGID:" + IGGID + ",gameId:" + gameId + ",payload:" + payload;
        }
    }
}
