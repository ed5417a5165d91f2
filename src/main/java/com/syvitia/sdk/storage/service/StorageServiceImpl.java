/*
 * Adapts the storage service API to the CDN uploader. perform names the file after the given MD5
 * plus the MIME type's extension, builds an IGGStorageUpload stamped with the game id and the
 * current time, and hands it to the uploader from MiscFactory. upload passes no shelf time, so it
 * goes down the uploader's keep-for-good path, which needs a session; uploadWithTimeValidity
 * always passes one. Each uploader callback is forwarded unchanged to the caller's listener.
 */
package com.syvitia.sdk.storage.service;

import android.webkit.MimeTypeMap;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;
import com.syvitia.sdk.storage.bean.IGGStorageUpload;
import com.syvitia.sdk.storage.listener.IGGCDNUploaderListener;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

/**
 * Uploads a file whose MD5 the caller knows: the MD5, with the extension of the MIME type, is its
 * unique name on the CDN. The upload itself is the CDN uploader's.
 */
public class StorageServiceImpl implements StorageService {

    private static final String TAG = "StorageServiceImpl";

    @Override
    public void upload(String filePath, String mimeType, String md5, long fileSize, UploadListener listener) {
        perform(filePath, mimeType, md5, fileSize, null, listener);
    }

    /**
     * The validity in days is rounded up to the next shelf time; longer ones get the longest.
     */
    @Override
    public void uploadWithTimeValidity(String filePath, String mimeType, String md5, int timeValidity, long fileSize, UploadListener listener) {
        IGGStorageShelfTime[] shelfTimes = IGGStorageShelfTime.values();
        IGGStorageShelfTime shelfTime = shelfTimes[shelfTimes.length - 1];
        // Walking from the end and overwriting on each match leaves the lowest-indexed constant
        // whose days reach timeValidity; e.g. with constants of 7, 30 and 90 days in that order,
        // 10 gives 30 and 120 keeps the default 90.
        for (int i = shelfTimes.length - 1; i >= 0; i--) {
            if (shelfTimes[i].getDays() >= timeValidity) {
                shelfTime = shelfTimes[i];
            }
        }
        perform(filePath, mimeType, md5, fileSize, shelfTime, listener);
    }

    private void perform(String filePath, String mimeType, String md5, long fileSize, IGGStorageShelfTime shelfTime, final UploadListener listener) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // For "video/mp4" the name becomes "<md5>.mp4"; a MIME type the map does not know yields
        // null and leaves the bare MD5.
        String uniqueName = extension == null ? md5 : md5 + "." + extension;
        // fileSize is only logged here.
        LogUtils.d(TAG, "upload " + filePath + " (" + fileSize + " bytes) as " + uniqueName);
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        IGGStorageUpload storageUpload = new IGGStorageUpload(filePath, uniqueName, gameId, System.currentTimeMillis(), shelfTime);
        MiscFactory.getIGGCDNUploader().perform(storageUpload, new IGGCDNUploaderListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long current, long total) {
                listener.onProgress(current, total);
            }

            @Override
            public void onSuccess(String url) {
                listener.onSuceess(url);
            }

            @Override
            public void onFailure(IGGException e) {
                listener.onFailure(e);
            }
        });
    }
}
