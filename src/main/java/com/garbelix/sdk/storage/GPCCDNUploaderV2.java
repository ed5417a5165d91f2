package com.garbelix.sdk.storage;

import com.garbelix.sdk.storage.bean.GPCStorageFileV2;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTimeV2;
import com.garbelix.sdk.storage.listener.GPCCDNPrepareAndUploaderListenerV2;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListenerV2;

/**
 * Uploads files to the game storage (version 2): a storage token first, then the upload; a null
 * shelf time keeps the file for good.
 */
public interface GPCCDNUploaderV2 {

    /**
     * The file's payload is handed back in the result given to onSuccess.
     */
    void upload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNUploaderListenerV2 listener);

    /**
     * As upload, telling the listener when the token is there and the upload starts.
     */
    void prepareAndUpload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNPrepareAndUploaderListenerV2 listener);
}
