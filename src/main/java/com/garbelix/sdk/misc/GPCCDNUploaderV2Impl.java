/*
 * Passes both upload calls straight to a version-2 storage service. Each uploader instance creates
 * its own service, so checking the file, handling shelf time and calling the listener are all left
 * to that service.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.storage.GPCCDNUploaderV2;
import com.garbelix.sdk.storage.bean.GPCStorageFileV2;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTimeV2;
import com.garbelix.sdk.storage.listener.GPCCDNPrepareAndUploaderListenerV2;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListenerV2;
import com.garbelix.sdk.storage.service.StorageServiceAGImplV2;
import com.garbelix.sdk.storage.service.StorageServiceV2;

/**
 * Uploads through the game storage of version 2.
 */
public class GPCCDNUploaderV2Impl implements GPCCDNUploaderV2 {

    /**
     * The field is public, so the service implementation can be replaced after construction.
     */
    public StorageServiceV2 storageService = new StorageServiceAGImplV2();

    @Override
    public void upload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNUploaderListenerV2 listener) {
        storageService.upload(file, shelfTime, listener);
    }

    @Override
    public void prepareAndUpload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNPrepareAndUploaderListenerV2 listener) {
        // The listener type differs from upload's, so prepareAndUpload keeps its own delegate
        // method.
        storageService.prepareAndUpload(file, shelfTime, listener);
    }
}
