/*
 * Caches app config per game and app name in the "app_config_file" local storage. saveLocalConfig
 * writes JSON under a versioned key and removes the legacy entries. getLocalConfig first tries
 * legacy Base64-serialized GPCAppConfig data and falls back to the versioned JSON only when none
 * is found. Key names depend on the game id from GPCConfigurationManager, so that configuration
 * must be set before any call.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.util.Base64;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class AppConfigStorage {
    private static String TAG = "AppConfigStorage";
    /**
     * Suffix that separates the JSON storage keys from the legacy ones.
     */
    private static final String VERSION = "v1";
    private Context context;
    private LocalStorage storage;

    public AppConfigStorage(Context context) {
        this.context = context;
        storage = new LocalStorage(context, "app_config_file");
    }

    // 处理旧数据
    private void processOldData(String appName) {
        // Clearing the legacy key and its timestamp on save means the next getLocalConfig will not
        // prefer stale legacy data over the data just written.
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        String oldDataKey = gameId + "_" + appName + ".cache";
        storage.remove("app_config_cache_timestamp");
        storage.remove(oldDataKey);
    }

    public void saveLastPrimaryConfigName(String lastPrimaryConfigName) {
        LogUtils.i(TAG, "saveLastPrimaryConfigName:" + lastPrimaryConfigName);
        storage.writeString("last_primary_config_name", lastPrimaryConfigName);
    }

    public String getLastPrimaryConfigName() {
        LogUtils.i(TAG, "getLastPrimaryConfigName");
        return storage.readString("last_primary_config_name");
    }

    public void saveLocalConfig(String configName, GPCAppConfData configData) {
        LogUtils.i(TAG, "saveLocalConfig");
        processOldData(configName);

        String embedded_config_string = AppConfDataGenerator.toJson(configData);
        String storageName = getConfigStorageName(configName);

        storage.writeString(storageName, embedded_config_string);
    }

    /**
     * configType is applied only to legacy data, which has no stored type; JSON data carries its
     * own.
     */
    public GPCAppConfData getLocalConfig(String appName, int configType) {
        String storageName;
        // 处理旧数据
        GPCAppConfData oldData = getLocalConfigFromOldData(appName, configType);
        if (oldData != null) {
            LogUtils.e(TAG, appName + " using old data.");
            return oldData;
        } else {
            storageName = getConfigStorageName(appName);
        }

        // A missing or unreadable entry makes create return null, which is passed to the caller
        // unchanged.
        String data = storage.readString(storageName);
        GPCAppConfData configData = new AppConfDataGenerator(context).create(data);
        if (configData != null) {
            // Anything read back from storage counts as local, whatever was saved.
            configData.setLocalConfig(true);
        }

        return configData;
    }

    private GPCAppConfData getLocalConfigFromOldData(String appName, int configType) {
        try {
            LogUtils.i(TAG, "getLocalConfig");
            String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
            String oldDataKey = gameId + "_" + appName + ".cache";

            String oldData = storage.readString(oldDataKey);
            // Falls back to the global "app_config" entry and blanks it straight away, so that
            // entry is migrated only once.
            if (oldData == null || oldData.equals("")) {
                oldData = storage.readString("app_config");
                storage.writeString("app_config", "");
            }
            if (oldData != null && !oldData.equals("")) {
                // Legacy entries are Base64 text of a Java-serialized GPCAppConfig. Any failure in
                // decoding or casting is swallowed and yields null.
                byte[] base64Data = Base64.decode(oldData);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Data);
                ObjectInputStream ois = new ObjectInputStream(bais);

                GPCAppConfig configInfo = (GPCAppConfig) ois.readObject();
                configInfo.setLocalConfig(true);
                // The client IP and node belonged to the request that fetched the config, so they
                // are dropped from the cached copy.
                configInfo.setClientIP(null);
                configInfo.setNode(null);

                GPCAppConfData configData = new GPCAppConfData(context);
                configData.setId(configInfo.getId());
                configData.setUpdateAt(configInfo.getUpdateAt());
                configData.setProtocolNumber(configInfo.getProtocolNumber());
                configData.setSource(configInfo.getSource());
                configData.setRawString(configInfo.getRawString());
                configData.setLocalConfig(configInfo.isLocalConfig());
                long timestamp = 0;
                // The legacy timestamp was stored under a separate key, not inside the object.
                timestamp = storage.readLong("app_config_cache_timestamp");
                configData.setLocalTimestamp(timestamp);
                configData.setConfigType(configType);
                return configData;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * For game id "1001" and app "main" this yields "1001_main_v1.cache"; the legacy key has the
     * same shape without "_v1".
     */
    private String getConfigStorageName(String appName) {
        String storageName;
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        String oldDataKey = gameId + "_" + appName + "_" + VERSION + ".cache";
        storageName = oldDataKey;
        return storageName;
    }
}
