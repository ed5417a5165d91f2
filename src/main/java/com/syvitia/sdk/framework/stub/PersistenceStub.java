/*
 * Process-wide singleton that wraps a LocalStorage named "kungfu_config" and offers typed read,
 * write and remove calls. The storage is opened only on the first onCreate. Later onCreate calls
 * keep the first context and storage. onDestroy only drops the MainStub reference and leaves
 * hasCreate set, so the storage stays open for the life of the process.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.util.LocalStorage;

public class PersistenceStub extends BaseStub {

    private static final String STORAGE_SDK_LOG_CONFIG = "kungfu_config";

    private static PersistenceStub instance;

    private LocalStorage localStorage;

    protected Context context;

    private boolean hasCreate = false;

    private PersistenceStub() {

    }

    /**
     * The method is synchronized, so concurrent first callers share one instance.
     */
    public synchronized static PersistenceStub sharedInstance() {
        if (instance == null) {
            instance = new PersistenceStub();
        }
        return instance;
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        // Later onCreate calls with another context are ignored here, so the first context stays
        // in use.
        if (!hasCreate) {
            this.context = context;
            localStorage = new LocalStorage(context, STORAGE_SDK_LOG_CONFIG);
            hasCreate = true;
        }
    }

    /**
     * Every accessor delegates to localStorage, which exists only after onCreate; a call before
     * that throws NullPointerException.
     */
    public Integer readInt(String key) {
        return localStorage.readInt(key);
    }

    public void writeInt(String key, Integer value) {
        localStorage.writeInt(key, value);
    }

    public void writeLong(String key, Long value) {
        localStorage.writeLong(key, value);
    }

    /**
     * The boxed Long comes straight from LocalStorage; callers that unbox it depend on what
     * LocalStorage returns for a missing key.
     */
    public Long readLong(String key) {
        return localStorage.readLong(key);
    }

    public boolean readBoolean(String key) {
        return localStorage.readBoolean(key);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return localStorage.readBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        localStorage.writeBoolean(key, value);
    }

    public void writeString(String key, String value) {
        localStorage.writeString(key, value);
    }

    public void remove(String key) {
        localStorage.remove(key);
    }

    public String readString(String key) {
        return localStorage.readString(key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStartUp(IGGConfigurationProvider config) {

    }

}
