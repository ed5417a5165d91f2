/*
 * Persists a login session split across two stores: a LocalStorage key-value file for the login
 * type, id, bind flag, third-party id, verify time and extra entries, and the shared encrypted
 * store for the access key and SSO token. storeToCache writes the plain fields in one transaction,
 * then seeds the encrypted store with the session id and writes the secret fields.
 * restoreCacheAsCurrent reads the stored id first and seeds with it before reading, so it selects
 * the same data file that was written. Restoring also moves a legacy plain-text access key into
 * encrypted storage and blanks any persisted third-party access key.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

public class SessionStorage {
    public static final String storageName = "igg_login_session";
    private static final String IGG_LAST_REFRESH_SESSION_TIMESTAMP = "igg_last_refresh_session_timestamp";
    private static final String TAG = "SessionCache";

    private Context context;
    private LocalStorage storage;

    /**
     * Static, so it is created once from the first context passed in and shared by every instance;
     * its paths come from that first context.
     */
    private static EncryptedStorageUtil encryptedStorageUtil;

    private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";

    public SessionStorage(Context context) {
        this.context = context;
        this.storage = new LocalStorage(context, storageName);
        if (null == SessionStorage.encryptedStorageUtil) {
            SessionStorage.encryptedStorageUtil = new EncryptedStorageUtil(context);
        }
    }

    /**
     * Rebuilds a session from disk. The order matters: the id must be read before setIndexSeed,
     * and seeding must happen before the migration write and the encrypted read.
     */
    public IGGSession restoreCacheAsCurrent() {
        IGGSDKConstant.IGGLoginType loginTypeLast = IGGSDKConstant.IGGLoginType.NONE;
        try {
            // An unrecognized stored name makes valueOf throw IllegalArgumentException, which is
            // ignored, so the type stays NONE.
            loginTypeLast = IGGSDKConstant.IGGLoginType.valueOf(this.storage.readString("loginType"));
        } catch (IllegalArgumentException ignore) {
            // 忽略
        }

        IGGSession iggSession = new IGGSession();

        iggSession.setLoginType(loginTypeLast);
        iggSession.setIGGId(this.storage.readString("IGGId"));
        iggSession.setHasBind(this.storage.readBoolean("hasBind"));
        if (!TextUtils.isEmpty(storage.readString("thirdPlatformAccessKey"))) {
            //第三方登陆access key票据无需本地持久化
            storage.writeString("thirdPlatformAccessKey", "");
        }
        // The session always starts with an empty third-party access key, whether or not one was
        // found on disk.
        iggSession.setThirdPlatformAccessKey("");
        iggSession.setThirdPlatformId(this.storage.readString("thirdPlatformId"));

        // The index comes from the stored id. If the id differs from the one used at store time, a
        // decoy file is read, decryption yields nothing usable, and the access key comes back
        // empty.
        encryptedStorageUtil.setIndexSeed(iggSession.getIGGId());

        //如果老数据有accesskey数据
        String accessKeyData = storage.readString("accesskey");
        // Migration runs once, because the plain value is blanked afterwards. The new encrypted
        // record holds only the id and key, so it replaces any token stored before.
        if (!TextUtils.isEmpty(accessKeyData)) {
            EncryptedStorageUtil.DataStruct struct = new EncryptedStorageUtil.DataStruct();
            struct.iggId = iggSession.getIGGId();
            struct.accessKey = accessKeyData;
            encryptedStorageUtil.write(struct);

            storage.writeString("accesskey", "");
        }

        EncryptedStorageUtil.DataStruct struct = encryptedStorageUtil.read();
        // read() always returns an object; a failed read gives an empty access key and no token.
        if (struct != null) {
            iggSession.setAccesskey(struct.accessKey);
            if (!TextUtils.isEmpty(struct.SSOTokenData)) {
                iggSession.setSsoToken(IGGSSOToken.createFormPersistenceJson(struct.SSOTokenData));
            }
        }

        LogUtils.d(TAG, "read local storage UTC Time:" + this.storage.readString("timetoverify"));
        // The verify time is stored in UTC and converted to local time on restore; an empty stored
        // value stays "".
        if (!this.storage.readString("timetoverify").equals("")) {
            iggSession.setTimeToVerify(DeviceUtil.UTCTimeToLocal(this.storage.readString("timetoverify")));
        } else {
            iggSession.setTimeToVerify("");
        }

        /** 打印本地session */
        LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + loginTypeLast.name() + "|IGGId: " + iggSession.getIGGId()
                + "|accesskey: " + (TextUtils.isEmpty(iggSession.getAccesskey()) ? "" : "***")
                + "|hasBind: " + iggSession.isHasBind()
                + "|timeToVerify(local):" + iggSession.getTimeToVerify()
                + "|thirdPlatformAccessKey:" + iggSession.getThirdPlatformAccessKey()
                + "|thirdPlatformId:" + iggSession.getThirdPlatformId());

        return iggSession;
    }

    /**
     * Plain fields are written first in one transaction, then the encrypted record, seeded with
     * the same id that restoreCacheAsCurrent will read back.
     */
    public void storeToCache(IGGSession session) {
		/* 对本地session做缓存 */

        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.start();
        transaction.writeString("timetoverify", session.getTimeToVerify());
        transaction.writeString("loginType", session.getLoginType().name());
        transaction.writeString("IGGId", session.getIGGId());
        transaction.writeBoolean("hasBind", session.isHasBind());
        transaction.writeString("thirdPlatformId", session.getThirdPlatformId());
        Map<String, String> extra = session.getExtra();
        if (extra != null && extra.size() > 0) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                // Extra entries are stored under the prefix so that dumpExtra can pick them out of
                // the shared store and strip it again.
                transaction.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        transaction.end();

        /** 存储 */
        encryptedStorageUtil.setIndexSeed(session.getIGGId());
        writeEncryptedData(session);
    }

    private void writeEncryptedData(IGGSession session) {
        EncryptedStorageUtil.DataStruct struct = new EncryptedStorageUtil.DataStruct();
        struct.accessKey = session.getAccesskey();
        struct.iggId = session.getIGGId();
        // With no token, SSOTokenData stays null and the stored JSON has no token key, so the
        // restore skips setSsoToken.
        if (session.getSsoToken() != null) {
            struct.SSOTokenData = session.getSsoToken().toPersistenceJson();
        }
        encryptedStorageUtil.write(struct);
    }

    public void saveLastRefreshSessionTimestamp(long timestamp) {
        // Kept in the same plain store, under its own key, outside the storeToCache transaction.
        storage.writeLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP, timestamp);
    }

    public long readLastRefreshSessionTimestamp() {
        return storage.readLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP);
    }

    /**
     * Logs only the prefixed extra entries with the prefix removed. A null value is logged at
     * error level as "key:null".
     */
    public synchronized void dumpExtra() {
        LogUtils.i(TAG, "dumpExtra start");
        Map<String, ?> all = storage.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            if (next.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
                String key = next.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                if (next.getValue() != null) {
                    LogUtils.i(TAG, String.format("%s:%s", key, next.getValue().toString()));
                } else {
                    LogUtils.e(TAG, String.format("%s:null", key));
                }
            }
        }
        LogUtils.i(TAG, "dumpExtra end");
    }

    /**
     * Logs every entry in the plain store, including the prefixed extra entries and the refresh
     * timestamp.
     */
    public void dumpCache() {
        for (Map.Entry<String, ?> all : storage.getAll().entrySet()) {
            LogUtils.i(TAG, String.format("%s:%s", all.getKey(), all.getValue().toString()));
        }
    }
}
