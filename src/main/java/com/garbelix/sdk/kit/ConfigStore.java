/*
 * Process-wide typed settings store: a lazily created singleton opens a LocalStorage named by
 * STORAGE_NAME in onCreate, then forwards each get, put and remove to it. Every accessor
 * dereferences storage, so onCreate has to run first. The initialized flag makes later onCreate
 * calls keep the first context and storage, and onDestroy leaves both in place.
 */
package com.garbelix.sdk.kit;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.util.LocalStorage;

public class ConfigStore extends StubBase {

    public static final String STORAGE_NAME = "kungfu_config";

    public static ConfigStore instance;

    public boolean initialized = false;

    public Context context;
    public LocalStorage storage;

    /**
     * Synchronized so that concurrent first calls create only one instance; nothing here resets
     * it.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public Integer getInt(String key) {
        return storage.readInt(key);
    }

    public Long getLong(String key) {
        return storage.readLong(key);
    }

    public void putBoolean(String key, boolean value) {
        storage.writeBoolean(key, value);
    }

    public void putInt(String key, Integer value) {
        storage.writeInt(key, value);
    }
    public void putLong(String key, Long value) {
        storage.writeLong(key, value);
    }
    public void remove(String key) {
        storage.remove(key);
    }

    public String getString(String key) {
        return storage.readString(key);
    }

    public boolean getBoolean(String key) {
        return storage.readBoolean(key);
    }

    /**
     * Passes the fallback down to storage instead of using the one-argument read.
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return storage.readBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        storage.writeString(key, value);
    }

    @Override
    public void onStartUp(GPCConfigurationProvider provider) {

    }

    @Override
    public void onCreate(StubHost host, Context context) {
        // Runs before the flag check, so the host is replaced on every call even when storage
        // already exists.
        super.onCreate(host, context);
        if (initialized) {
            return;
        }
        this.context = context;
        storage = new LocalStorage(context,
                STORAGE_NAME);
        initialized = true;
    }

    /**
     * Clears only the host; initialized stays true, so a later onCreate keeps the existing
     * storage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
