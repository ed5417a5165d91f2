package com.garbelix.sdk.storage.service;

import com.garbelix.sdk.storage.bean.GPCStorageFileV2;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTimeV2;
import com.garbelix.sdk.storage.listener.GPCCDNPrepareAndUploaderListenerV2;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListenerV2;

/**
 * The game storage API of version 2: a storage token (/storage/game/c/get_token), then the upload
 * to the game-storage host.
 */
public interface StorageServiceV2 {

    /**
     * The result arrives as an exception and a token; the token is only used when the exception
     * reports none occurred.
     */
    void getToken(StorageServiceAGImplV2.OnGetTokenListener listener);

    void upload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNUploaderListenerV2 listener);

    /**
     * Adds onPrepared between the token request and the upload.
     */
    void prepareAndUpload(GPCStorageFileV2 file, GPCStorageShelfTimeV2 shelfTime, GPCCDNPrepareAndUploaderListenerV2 listener);
}
