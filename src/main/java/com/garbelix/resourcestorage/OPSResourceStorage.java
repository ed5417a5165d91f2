/*
 * Static entry point for resource storage that logs each request and passes it to the resource
 * storage module from ModulesManager. It hands out uploaders for an upload scene or a local file,
 * a downloader, and forwards cache capacity and cleanup calls. Each call looks the module up again
 * rather than keeping a reference.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

import java.util.Map;

public class OPSResourceStorage {
    private static final String TAG = "OPSResourceStorage";

    public static OPSResourceUploader getUploader(Activity activity, OPSUploadScene uploadScene, String id) {
        LogUtils.d(TAG, "getUploader: uploadScene=" + uploadScene + ", id=" + id);
        return ModulesManager.getResourceStorageModule().createUploader(activity, uploadScene, id);
    }

    /**
     * Builds an uploader from a local file path plus an identifier and payload, instead of from an
     * upload scene.
     */
    public static OPSResourceUploader getBlueprintUploaderForLocalFile(Activity activity, String filePath, String uniqueIdentifier, Map<String, String> payload) {
        LogUtils.d(TAG, "getBlueprintUploaderForLocalFile: filePath=" + filePath + ", uniqueIdentifier=" + uniqueIdentifier);
        return ModulesManager.getResourceStorageModule().createUploader(activity, filePath, uniqueIdentifier, payload);
    }

    public static OPSResourceUploader getUploader(Activity activity, OPSUploadScene uploadScene) {
        LogUtils.d(TAG, "getUploader: uploadScene=" + uploadScene);
        // Passes a null id to the three-argument overload.
        return getUploader(activity, uploadScene,null);
    }

    public static OPSResourceDownloader getDownloader() {
        LogUtils.d(TAG, "getDownloader");
        return ModulesManager.getResourceStorageModule().createResourceDownloadHelper();
    }

    public static void setCapacity(int capacity) {
        LogUtils.d(TAG, "setCapacity: size=" + capacity);
        // The capacity is logged and passed on unchanged; no range check happens here.
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().b(capacity);
    }

    public static void cleanCache() {
        LogUtils.d(TAG, "cleanCache");
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().a();
    }
}
