package com.garbelix.sdk.misc;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.error.GPCStorageErrorCode;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListener;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;

import java.io.File;
import java.util.UUID;

/**
 * Uploads a file under a new unique name: for good (protracted, needs a session) or for the shelf
 * time. On success the listener gets the file's public CDN URL, worked out from the game id, the
 * upload time and the unique name.
 */
public class GPCCDNUploaderImpl implements GPCCDNUploader {

    public static final String TAG = "GPCCDNUploader";

    /**
     * This is read from MiscFactory when the uploader is constructed.
     */
    public StorageService storageService = MiscFactory.getStorageService();

    @Override
    public GPCStorageUpload prepare(String fileName) {
        // A null shelf time means the protracted upload, which needs a session.
        return prepare(fileName, null);
    }

    /**
     * The unique name is a random 32-hex name with the file's extension, so one file uploaded twice
     * gets two URLs.
     */
    @Override
    public GPCStorageUpload prepare(String fileName, IGGStorageShelfTime shelfTime) {
        String name = new File(fileName).getName();
        // dot > 0 treats a leading-dot name such as ".nomedia" as having no extension.
        // "a/shot.png" becomes 32 hex digits plus ".png", and "x.tar.gz" keeps only ".gz".
        int dot = name.lastIndexOf('.');
        String uniqueName = UUID.randomUUID().toString().replace("-", "") + (dot > 0 ? name.substring(dot) : "");
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // The sign is left null. The timestamp is fixed here, at prepare, and the URL later
        // depends on it rather than on when perform runs.
        return new GPCStorageUpload(fileName, uniqueName, null, gameId, System.currentTimeMillis(), shelfTime);
    }

    @Override
    public void upload(String fileName, GPCCDNUploaderListener listener) {
        perform(prepare(fileName), listener);
    }

    @Override
    public void upload(String fileName, IGGStorageShelfTime shelfTime, GPCCDNUploaderListener listener) {
        perform(prepare(fileName, shelfTime), listener);
    }

    /**
     * A missing file fails with xx06, and a protracted upload without a session with 400207,
     * before anything is sent.
     */
    @Override
    public void perform(final GPCStorageUpload storageUpload, final GPCCDNUploaderListener listener) {
        final IGGStorageShelfTime shelfTime = storageUpload.getShelfTime();
        // The code family is picked by shelf time, so "06", "07" and wrapped failures all fall in
        // the upload or shelf-time family.
        final GPCStorageErrorCode errorCode = shelfTime == null ? GPCStorageErrorCode.STORAGE_UPLOAD : GPCStorageErrorCode.STORAGE_UPLOAD_SHELF_TIME;
        // isFile is false for directories as well as for missing paths.
        if (!new File(storageUpload.getFilePath()).isFile()) {
            LogUtils.e(TAG, "file not exist:" + storageUpload.getFilePath());
            listener.onFailure(GPCException.exception(errorCode.code("06")));
            return;
        }

        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long current, long total) {
                listener.onProgress(current, total);
            }

            @Override
            public void onSuceess(String data) {
                // The server's data is not read; the URL is built locally from the upload's
                // fields.
                listener.onSuccess(storageUpload.url());
            }

            @Override
            public void onFailure(GPCException e) {
                listener.onFailure(errorCode.generate(e));
            }
        };

        if (shelfTime == null) {
            // Only the protracted upload checks the session; shelf-time uploads go ahead without
            // one.
            if (GPCSessionManager.sharedInstance().currentSession() == null) {
                listener.onFailure(GPCException.exception(errorCode.code("07")));
                return;
            }
            storageService.upload(storageUpload.getFilePath(), storageUpload.getUniqueName(), storageUpload.getSign(),
                    storageUpload.getGameId(), storageUpload.getTimestamp(), uploadListener);
        } else {
            storageService.uploadWithTimeValidity(storageUpload.getFilePath(), storageUpload.getUniqueName(), storageUpload.getSign(),
                    storageUpload.getGameId(), shelfTime.getDays(), storageUpload.getTimestamp(), uploadListener);
        }
    }
}
