/*
 * Stores payment state in a named LocalStorage: a retry interval, caller-named boolean flags, and
 * one encrypted purchase record per order. A record is built as JSON from userId, game_id and
 * payload, then AES-encrypted and Base64-encoded under the key derived in the constructor, and
 * saved under "payload_" plus the order id. getPurchaseInfo reverses these steps and rebuilds a
 * PurchaseInfo, whose constructor also reads server_id and cha_id out of the payload JSON. JSON
 * and parsing errors are logged and leave default values in place; they are not thrown.
 */
package com.garbelix.sdk.payment;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.utils.common.GPCConstant;
import com.garbelix.util.AESUtils;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SecretKeyHelper;

import org.json.JSONObject;

public class PaymentStorage {

    public static final String TAG = "PaymentStorage";

    public static final String STORAGE_NAME = "payment_message";

    /**
     * Holds the retry interval, the "payload_" records and the setBoolean flags under one store,
     * so their names share a single key space.
     */
    public LocalStorage storage;

    public static final String SECRET_KEY_SOURCE = "YOUR_PAYMENT_STORAGE_SECRET_KEY";
    /**
     * Stays null when mix returns null; encode and decode then return "", so nothing is cached and
     * every lookup yields null.
     */
    public String key;

    public PaymentStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);

        key = new SecretKeyHelper().mix(SECRET_KEY_SOURCE);
        // a 64 character mixed key is cut to a 16 byte AES key
        if (key != null && key.length() == 64) {
            key = key.substring(0, 16);
        }
    }

    /**
     * cache retry interval
     */
    public synchronized void setRetryInterval(int interval) {
        storage.writeInt("retry_interval", interval);
    }

    
    /**
     * get retry interval
     */
    public int getRetryInterval() {
        return storage.readInt("retry_interval");
    }
    
    /**
     * cache purchaseInfo(cacheOrderInfo)
     * 
     * @param purchaseInfo purchaseInfo
     */
    public void cachePurchaseInfo(PurchaseInfo purchaseInfo) {
        LogUtils.d(TAG, "cachePurchaseInfo:" + purchaseInfo);
        JSONObject jsonObject = new JSONObject();
        putJsonField(jsonObject, "userId", purchaseInfo.userId);
        putJsonField(jsonObject, "game_id", purchaseInfo.gameId);
        putJsonField(jsonObject, "payload", purchaseInfo.payload);
        
        // An empty result, as when key is null, skips the write and leaves any earlier record for
        // this order in place.
        String encrypt = encodePurchaseInfo(jsonObject.toString());
        if (!TextUtils.isEmpty(encrypt)) {
            // Caching the same order id again overwrites the earlier record.
            storage.writeString("payload_" + purchaseInfo.orderId, encrypt);
        }
    }
    
    /**
     * write string field to purchaseInfo jsonObject
     */
    public final void putJsonField(JSONObject jsonObject, String fieldName, String value) {
        try {
            // org.json drops the key when value is null, so a null userId is stored as an absent
            // field and reads back as "" through getJsonString.
            jsonObject.put(fieldName, value);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
    
    /**
     * get purchaseInfo
     */
    public PurchaseInfo getPurchaseInfo(String orderId) {
        String cachePurchaseInfo = storage.readString("payload_" + orderId);
        LogUtils.d(TAG, "encrypt cachePurchaseInfo:" + cachePurchaseInfo);
        String purchaseInfoString = decodePurchaseInfo(cachePurchaseInfo);
        LogUtils.d(TAG, "decrypt cachePurchaseInfo:" + purchaseInfoString);
        
        PurchaseInfo purchaseInfo = null;
        try {
            // An empty decrypted string makes the method return null, so callers must handle a
            // missing or unreadable order.
            if (!TextUtils.isEmpty(purchaseInfoString)) {
                JSONObject jsonObject = new JSONObject(purchaseInfoString);
                String userId = getJsonString(jsonObject, "userId", "");
                if (TextUtils.isEmpty(userId)) {
                    //兼容老数据
                    userId = getJsonString(jsonObject, GPCConstant.DEPRECATED_FIELD.getP6(), "");
                }
                
                String gameId = getJsonString(jsonObject, "game_id", "");
                String payload = getJsonString(jsonObject, "payload", "");
                // Built even when payload lacks server_id or cha_id; those fields then keep their
                // defaults.
                purchaseInfo = new PurchaseInfo(orderId, 
                        userId,
                        gameId,
                        payload);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        LogUtils.d(TAG, "geUserIDOfPurchaseInfo:" + purchaseInfo);
        return purchaseInfo;
    }
    
    /**
     * get String field from jsonObject
     */
    public final String getJsonString(JSONObject jsonObject, String fieldName, String defaultValue) {
        String fieldValue = defaultValue;
        try {
            // A missing field throws JSONException, which is caught so that defaultValue is
            // returned.
            fieldValue = jsonObject.getString(fieldName);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return fieldValue;
    }
    
    /**
     * 加密purchaseInfo信息
     */
    public final String encodePurchaseInfo(String oldValue) {
        String value = "";
        
        if (key != null) {
            // The same bytes go in as both key and IV arguments, so decodePurchaseInfo must pass
            // the identical pair to read records back.
            value = AESUtils.encryptAndBase64Encode(oldValue, key.getBytes(), key.getBytes());
        }
        LogUtils.d(TAG, "encodePurchaseInfo:" + value);
        return value;
    }
    
    /**
     * 解密purchaseInfo信息
     */
    public final String decodePurchaseInfo(String oldValue) {
        String value = "";
        
        if (key != null) {
            value = AESUtils.decryptBase64EncodeData(oldValue, key.getBytes(),  key.getBytes());
        }
        
        LogUtils.d(TAG, "decodePurchaseInfo:" + value);
        return value;
    }
    
    
    /**
     * getBoolean
     */
    public boolean getBoolean(String name) {
    	// Reads a flag from the same store as the purchase records, keyed only by the caller's
    	// name.
    	return storage.readBoolean(name);
    }
    
    /**
     * setBoolean
     */
    public void setBoolean(String name, boolean value) {
    	storage.writeBoolean(name, value);
    }
    
    
    /**
     * PurchaseInfo Model
     *
     */
    public static class PurchaseInfo {
        public String orderId;
        public String userId;
        public String gameId;
        public String payload;
        /**
         * Both values come from one try block: for payload {"cha_id":"a"}, getInt("server_id")
         * throws first, so serverId stays 0 and chaId stays null.
         */
        public int serverId;
        public String chaId;
        
        public PurchaseInfo(String orderId, String userId, String gameId, String payload) {
            this.orderId = orderId;
            this.userId = userId;
            this.gameId = gameId;
            this.payload = payload;
            
            try {
                // A payload that is not a JSON object fails here and leaves serverId 0 and chaId
                // null; the exception is only logged.
                JSONObject jsonObject = new JSONObject(this.payload);
                serverId = jsonObject.getInt("server_id");
                chaId = jsonObject.getString("cha_id");
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            LogUtils.i(TAG, "orderId:" + this.orderId + ", userId:" + this.userId 
                    + ", gameId:" + this.gameId
                    + ", serverId:" + serverId
                    + ", chaId:" + chaId);
        }
    }
    
}
