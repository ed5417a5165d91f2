package com.syvitia.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * A LocalStorage whose values are stored AES-encrypted. The key comes from the package name and
 * the file name, so each store of each app has its own.
 */
public class EncryptionLocalPersistence implements IPersistence {
    private static final String TAG = "EncryptionLocalPersistence";

    private final LocalStorage storage;
    private final String secretKey;

    public EncryptionLocalPersistence(Context context, String fileName) {
        this.storage = new LocalStorage(context, fileName);
        // The key depends on both names, so a renamed file or package makes earlier values
        // undecryptable; they then read as "".
        this.secretKey = new SecretKeyHelper().mix(context.getPackageName() + fileName);
    }

    /**
     * A value that cannot be encrypted is not stored.
     */
    @Override
    public void writeString(String key, String value) {
        // Null means delete, so a later readString returns "".
        if (value == null) {
            storage.remove(key);
            return;
        }
        try {
            storage.writeString(key, AESUtils.encrypt(value, secretKey));
        } catch (Exception e) {
            LogUtils.e(TAG, "writeString:" + key, e);
        }
    }

    /**
     * A missing or unreadable value reads as "".
     */
    @Override
    public String readString(String key) {
        String stored = storage.readString(key);
        // Missing keys return "" without attempting decryption.
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return AESUtils.decrypt(stored, secretKey);
        } catch (Exception e) {
            LogUtils.e(TAG, "readString:" + key, e);
            return "";
        }
    }

    @Override
    public void remove(String key) {
        storage.remove(key);
    }
}
