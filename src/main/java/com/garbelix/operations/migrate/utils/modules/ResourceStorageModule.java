package com.garbelix.operations.migrate.utils.modules;

import android.app.Activity;
import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.ops.ResourceUploader;
import com.garbelix.resourcestorage.OPSResourceDownloader;
import com.garbelix.resourcestorage.OPSResourceUploader;
import com.garbelix.resourcestorage.ResourceCacheHelper;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource storage: hands out uploaders and downloaders, and keeps the uploads that wait for the
 * picker screen under the key that screen is started with.
 */
public class ResourceStorageModule implements Module {

    /**
     * A ConcurrentHashMap, so registration, lookup and clear need no locking. It takes no nulls,
     * so registering a null uploader throws NullPointerException.
     */
    private final Map<String, ResourceUploader> uploaders = new ConcurrentHashMap<>();

    /**
     * One helper for the module's lifetime, shared by every caller.
     */
    private final ResourceCacheHelper cacheHelper = new ResourceCacheHelper();

    /**
     * The uploaders made here are not registered, so they cannot be found by key.
     */
    public OPSResourceUploader createUploader(Activity activity, OPSUploadScene scene, String uniqueIdentifier) {
        return new OPSResourceUploader(activity, scene, uniqueIdentifier);
    }

    public OPSResourceUploader createUploader(Activity activity, String filePath, String uniqueIdentifier, Map<String, String> payload) {
        return new OPSResourceUploader(activity, filePath, uniqueIdentifier, payload);
    }

    public OPSResourceDownloader createResourceDownloadHelper() {
        return new OPSResourceDownloader();
    }

    public ResourceCacheHelper getResourceCacheHelper() {
        return cacheHelper;
    }

    public String registerResourceUploader(ResourceUploader uploader) {
        // A fresh random UUID per call, so registering the same uploader twice yields two keys.
        String key = UUID.randomUUID().toString();
        uploaders.put(key, uploader);
        return key;
    }

    /**
     * A null or unknown key is ignored.
     */
    public void unregisterResourceUploader(String key) {
        if (key != null) {
            uploaders.remove(key);
        }
    }

    /**
     * Null for a key that is unknown or already finished.
     */
    public ResourceUploader getResourceUploader(String key) {
        return key == null ? null : uploaders.get(key);
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    /**
     * Uploads still waiting for a picker are dropped.
     */
    @Override
    public void onDestroy() {
        uploaders.clear();
    }
}
