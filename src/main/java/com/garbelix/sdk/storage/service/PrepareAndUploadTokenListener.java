/*
 * Holds the arguments of one prepareAndUpload call until the token request answers. It then either
 * fails the listener or starts the upload with those same arguments.
 */
package com.garbelix.sdk.storage.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.bean.GPCStorageFileV2;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTimeV2;
import com.garbelix.sdk.storage.listener.GPCCDNPrepareAndUploaderListenerV2;
import com.garbelix.util.LogUtils;

/**
 * Continues prepareAndUpload once the token request ends: a failure ends it, a token is reported
 * as prepared and the upload starts.
 */
public class PrepareAndUploadTokenListener implements StorageServiceAGImplV2.OnGetTokenListener {
    public final StorageServiceAGImplV2 service;
    public final GPCCDNPrepareAndUploaderListenerV2 listener;
    public final GPCStorageFileV2 file;
    public final GPCStorageShelfTimeV2 shelfTime;

    public PrepareAndUploadTokenListener(StorageServiceAGImplV2 service, GPCCDNPrepareAndUploaderListenerV2 listener,
                                         GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime) {
        this.service = service;
        this.listener = listener;
        this.file = file;
        this.shelfTime = shelfTime;
    }

    @Override
    public void onCompleted(GPCException ex, String token) {
        // ex must not be null, since it is dereferenced here. On failure the token exception goes
        // to the listener unchanged, and neither onPrepared nor the upload happens.
        if (ex.isOccurred()) {
            LogUtils.e(StorageServiceAGImplV2.TAG, "get token error.");
            ex.printReadableUniqueCode();
            listener.onFailure(ex);
            return;
        }
        // onPrepared is called before doUpload, so it comes ahead of any event the upload reports.
        listener.onPrepared();
        service.doUpload(token, file, shelfTime, listener);
    }
}
