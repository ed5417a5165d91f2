package com.garbelix.sdk.storage;

import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListener;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;

/**
 * Uploads files to the CDN; prepare builds the upload descriptor (with its public URL) and
 * perform runs it.
 */
public interface GPCCDNUploader {

    /**
     * A null shelf time selects the protracted URL layout.
     */
    GPCStorageUpload prepare(String fileName, IGGStorageShelfTime shelfTime);

    GPCStorageUpload prepare(String fileName);

    void upload(String fileName, GPCCDNUploaderListener listener);

    void upload(String fileName, IGGStorageShelfTime shelfTime, GPCCDNUploaderListener listener);

    /**
     * Runs a descriptor made by prepare and reports its result to the listener.
     */
    void perform(GPCStorageUpload storageUpload, GPCCDNUploaderListener listener);
}
