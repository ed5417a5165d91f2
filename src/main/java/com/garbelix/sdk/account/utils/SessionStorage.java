/*
 * Saves the login session to local key-value storage and restores it from there, keeping the
 * access key in an encrypted store and, when available, a second keystore-encrypted copy.
 * storeToCache writes the plain fields in one transaction, then seeds the encrypted store with the
 * user id and writes the encrypted data. restoreCacheAsCurrent reads the plain fields with
 * fallbacks to deprecated keys, moves an old plaintext access key into the encrypted store, reads
 * the encrypted data, and only checks the keystore copy, logging a mismatch. The encrypted helpers
 * are static, so every instance shares those created by the first constructor, and the index seed
 * must be set before each encrypted read or write.
 */
package com.garbelix.sdk.account.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant.GPCLoginType;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.utils.keystore.KeystoreStorage;
import com.garbelix.sdk.utils.common.GPCConstant;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SessionStorage {

    private final static String USER_LAST_REFRESH_SESSION_TIMESTAMP = "last_refresh_session_timestamp";
    private static final String TAG = "SessionCache";
    private static final String storageName = "gpcsdk_login_session";
    private static final String EXTRA_DATA_KEY_PREFIX = "account.session.extra.";

    /**
     * May be swapped for the deprecated storage in the constructor, after which every read and
     * write of this instance goes there.
     */
    private LocalStorage storage;
    /**
     * Holds only key "K", the keystore-encrypted JSON of the session data.
     */
    private LocalStorage storageT;
    private Context context;

    /**
     * Created from the first context passed in; later constructors reuse it and ignore their own
     * context for it.
     */
    private static EncryptedStorageUtil encryptedStorageUtil;
    /**
     * Stays null when creation fails, which skips every keystore step; a later constructor tries
     * again because it is still null.
     */
    private static KeystoreStorage keystoreStorage;

    public SessionStorage(Context context){
        LogUtils.i(TAG,"SessionStorage create.");
        // A null context is only logged; construction carries on.
        if(context == null){
            LogUtils.e(TAG,"SessionStorage context is error.");
        }
        this.context = context;
        this.storage = new LocalStorage(this.context, storageName);
        if(encryptedStorageUtil == null){
            encryptedStorageUtil = new EncryptedStorageUtil(this.context);
        }

        // If the current storage has no userId but the deprecated storage has one under its old
        // key, that old storage is used from now on, so a later storeToCache also writes there.
        String tmpId = this.storage.readString("userId");
        if(TextUtils.isEmpty(tmpId)){
            LocalStorage oldStorage = new LocalStorage(this.context, GPCConstant.DEPRECATED_FIELD.getP10());
            String oldid = oldStorage.readString(GPCConstant.DEPRECATED_FIELD.getP1());
            if(!TextUtils.isEmpty(oldid)){
                storage = oldStorage;
            }
        }

        if(keystoreStorage == null) {
            try {
                keystoreStorage = new KeystoreStorage(storageName);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG,"KeystoreStorage init failed.");
                logKeystoreEvent("account.keystore.init");
            }
        }
        this.storageT = new LocalStorage(this.context, "gpcsdk_ses");
    }

    private void writeEncryptedData(GPCSession session){
        EncryptedStorageUtil.DataStruct data = session.createDataStruct();
        encryptedStorageUtil.write(data);

        // The keystore copy is secondary: the encrypted write above has already happened and a
        // failure here is only logged.
        if(keystoreStorage != null) {
            try {
                String encrypted = keystoreStorage.encrypt(this.context, data.toJson());
                storageT.writeString("K", encrypted);
            } catch (Exception e) {
                e.printStackTrace();
                logKeystoreEvent("account.keystore.encrypt", e);
            }
        }
    }

    public void dumpCache(){
        Map<String, ?> infoMap = this.storage.getAll();
        Iterator<?> infomation = infoMap.entrySet().iterator();
        while (infomation.hasNext()){
            Map.Entry<String, ?> entry = (Map.Entry)infomation.next();
            LogUtils.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
        }
    }
    /**
     * Extra keys are logged without their prefix, so "account.session.extra.level" shows as
     * "level:<value>".
     */
    public synchronized void dumpExtra(){

        LogUtils.i(TAG, "dumpExtra start");
        Map<String, ?> infoMap = this.storage.getAll();
        Iterator<?> infomation = infoMap.entrySet().iterator();
        while (infomation.hasNext()){
            Map.Entry<String, ?> entry = (Map.Entry)infomation.next();
            if(entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)){
                String key = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                if(entry.getValue() != null){
                    LogUtils.i(TAG, String.format("%s:%s", key, entry.getValue().toString()));
                }else{
                    LogUtils.e(TAG, String.format("%s:null", key));
                }
            }
        }
        LogUtils.i(TAG, "dumpExtra end");
    }
    /**
     * Adds the exception text as "ex"; any failure while building or sending the event is
     * swallowed so logging never breaks storage.
     */
    public void logKeystoreEvent(String msgId, Exception e){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("version_sdk_init", Build.VERSION.SDK_INT);
            jsonObject.put("version_release", Build.VERSION.RELEASE);
            jsonObject.put("ex", e.toString());
            SDKEventHelper.Companion.sdkLogBeforeInit(msgId, jsonObject);
        } catch (Exception e1) {
        }
    }

    public void logKeystoreEvent(String msgId){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("version_sdk_init", Build.VERSION.SDK_INT);
            jsonObject.put("version_release", Build.VERSION.RELEASE);
            SDKEventHelper.Companion.sdkLogBeforeInit(msgId, jsonObject);
        } catch (Exception e1) {
        }
    }
    /**
     * Zero counts as missing and falls back to the deprecated key; saveLastRefreshSessionTimestamp
     * removes that key, so the fallback only applies until the first save.
     */
    public long readLastRefreshSessionTimestamp() {
        long tmpTimestamp = storage.readLong(USER_LAST_REFRESH_SESSION_TIMESTAMP);
        if (0 == tmpTimestamp) {
            tmpTimestamp = storage.readLong(GPCConstant.DEPRECATED_FIELD.getP2());
        }
        return tmpTimestamp;
    }

    public GPCSession restoreCacheAsCurrent() {
        String tmpLoginType = "";
        GPCLoginType loginType;

        // valueOf throws for unknown names; the catch maps two deprecated strings to GPC and
        // GPC_ACCOUNT and anything else, such as an empty string, to NONE.
        try {
            tmpLoginType = storage.readString("loginType");
            loginType = GPCLoginType.valueOf(tmpLoginType);
        } catch (IllegalArgumentException e) {
            loginType = GPCLoginType.NONE;
            if (!TextUtils.isEmpty(tmpLoginType) && tmpLoginType.equals(GPCConstant.DEPRECATED_FIELD.getP5())) {
                loginType = GPCLoginType.GPC;
            }else {
                if (!TextUtils.isEmpty(tmpLoginType) && tmpLoginType.equals(GPCConstant.DEPRECATED_FIELD.getP11())) {
                    loginType = GPCLoginType.GPC_ACCOUNT;
                }
            }
        }

        GPCSession session = new GPCSession();
        session.setLoginType(loginType);

        String tmpIgxId = storage.readString("userId");
        if (TextUtils.isEmpty(tmpIgxId)) {
            tmpIgxId = storage.readString(GPCConstant.DEPRECATED_FIELD.getP1());
        }
        session.setUserId(tmpIgxId);
        session.setHasBind(storage.readBoolean("hasBind"));

        // This key is never restored: a stored value is blanked in storage and the session always
        // gets an empty string.
        String tmpTAK = storage.readString("thirdPlatformAccessKey");
        if (!TextUtils.isEmpty(tmpTAK)) {
            storage.writeString("thirdPlatformAccessKey", "");
        }
        session.setThirdPlatformAccessKey("");

        session.setThirdPlatformId(storage.readString("thirdPlatformId"));

        // Must come before the encrypted write and read below, which use the seed taken from the
        // user id.
        encryptedStorageUtil.setIndexSeed(session.getUserId());
        //为了兼容历史session数据,因此需要更新登录缓存
        String oldAccessKey = storage.readString("accesskey");
        // A plaintext access key left from older storage is copied into the encrypted store with
        // the user id and then blanked, so this runs only once per stored key.
        if(!TextUtils.isEmpty(oldAccessKey)){
            EncryptedStorageUtil.DataStruct st = new EncryptedStorageUtil.DataStruct();
            st.userId = session.getUserId();
            st.accessKey = oldAccessKey;

            encryptedStorageUtil.write(st);
            //清空历史数据
            storage.writeString("accesskey", "");
        }

        EncryptedStorageUtil.DataStruct data = encryptedStorageUtil.read();
        session.parseDataStruct(data);

        LogUtils.d(TAG, "read local storage UTC Time:" + storage.readString("timetoverify"));
        // The stored time is in UTC and is converted to local time; an empty value stays empty.
        if (!storage.readString("timetoverify").equals("")) {
            session.setTimeToVerify(DeviceUtil.UTCTimeToLocal(storage.readString("timetoverify")));
        } else {
            session.setTimeToVerify("");
        }

        // The keystore copy is never used to fill the session; it is decrypted only to log when
        // its access key differs from the one just read.
        if(keystoreStorage != null){
            try {
                String encryptedData = storageT.readString("K");

                if(!TextUtils.isEmpty(encryptedData)) {
                    String jsonStr = keystoreStorage.decrypt(this.context, encryptedData);
                    EncryptedStorageUtil.DataStruct dataT = EncryptedStorageUtil.DataStruct.createFromJson(jsonStr);

                    if(!dataT.accessKey.equals(session.getAccesskey())){
                        logKeystoreEvent("account.keystore.decrypt.unequal" );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logKeystoreEvent("account.keystore.decrypt", e);
            }
        }

        // The access key is masked as "***" when present so it does not reach the log.
        LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + loginType.name() + "|IGXId: " + session.getUserId() + "|accesskey: " + (TextUtils.isEmpty(session.getAccesskey()) ? "" : "***") + "|hasBind: " + session.isHasBind() + "|timeToVerify(local):" + session.getTimeToVerify() + "|thirdPlatformAccessKey:" + session.getThirdPlatformAccessKey() + "|thirdPlatformId:" + session.getThirdPlatformId() + "|accountNewlyCreated:" + session.isAccountNewlyCreated());
        return session;
    }

    public void saveLastRefreshSessionTimestamp(long timestamp) {
        this.storage.writeLong(USER_LAST_REFRESH_SESSION_TIMESTAMP, timestamp);
        this.storage.remove(GPCConstant.DEPRECATED_FIELD.getP2());
    }


    public void storeToCache(GPCSession session) {
        // The access key is not among these plain fields; it goes only through writeEncryptedData
        // below.
        LocalStorage.Transaction transaction = this.storage.getTransaction();
        transaction.start();
        transaction.writeString("timetoverify", session.getTimeToVerify());
        transaction.writeBoolean("hasBind", session.isHasBind());
        transaction.writeString("loginType", session.getLoginType().name());
        transaction.writeString("userId", session.getUserId());

        transaction.writeString("thirdPlatformId", session.getThirdPlatformId());

        Map<String, String> extraDataMap = session.getExtra();
        // Each extra entry is stored under the prefix; entries are only added or overwritten here,
        // so keys missing from a later session stay in storage.
        if(extraDataMap != null && extraDataMap.size() > 0) {
            Iterator<?> infomation = extraDataMap.entrySet().iterator();
            while (infomation.hasNext()) {
                Map.Entry<String, ?> entry = (Map.Entry) infomation.next();
                transaction.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), (String)entry.getValue());
            }
        }
        transaction.end();

        // Sets the seed from this session's user id before the encrypted write, matching the order
        // used in restoreCacheAsCurrent.
        encryptedStorageUtil.setIndexSeed(session.getUserId());
        writeEncryptedData(session);
    }
}
