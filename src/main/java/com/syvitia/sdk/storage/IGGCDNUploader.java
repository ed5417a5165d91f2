/*
 * Contract for preparing an upload descriptor from a file name, with or without a shelf time. It
 * also covers uploading a file or a prepared descriptor, with results given to an
 * IGGCDNUploaderListener.
 */
package com.syvitia.sdk.storage;

import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;
import com.syvitia.sdk.storage.bean.IGGStorageUpload;
import com.syvitia.sdk.storage.listener.IGGCDNUploaderListener;

public interface IGGCDNUploader {

    IGGStorageUpload prepare(String fileName, IGGStorageShelfTime shelfTime);

    IGGStorageUpload prepare(String fileName);

    void upload(String fileName, IGGCDNUploaderListener listener);

    void upload(String fileName, IGGStorageShelfTime shelfTime, IGGCDNUploaderListener listener);

    void perform(IGGStorageUpload storageUpload, IGGCDNUploaderListener listener);
   
}
