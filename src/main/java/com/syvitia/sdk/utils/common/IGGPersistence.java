/*
 * Wraps an EncryptionLocalPersistence bound to the file name igg_sdk_data and passes string write,
 * read and remove calls on to it by key.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.EncryptionLocalPersistence;
import com.syvitia.util.IPersistence;

/**
 * Records and reads various SDK data in encrypted local persistence.
 */
public class IGGPersistence {
    private static final String TAG = "IGGPersistence";

    /**
     * Public so other code can refer to the same persistence file name.
     */
    public static final String FILE_NAME = "igg_sdk_data";

    private Context context;
    private IPersistence persistence;

    public IGGPersistence(Context context) {
        this.context = context;
        this.persistence = new EncryptionLocalPersistence(context, FILE_NAME);
    }

    public void writeString(String key, String value) {
        this.persistence.writeString(key, value);
    }

    public String readString(String key) {
        return this.persistence.readString(key);
    }

    /**
     * Remove key value.
     * @param key  key value
     */
    public void remove(String key) {
        this.persistence.remove(key);
    }
}
