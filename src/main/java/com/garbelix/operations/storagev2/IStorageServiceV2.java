package com.garbelix.operations.storagev2;

import com.garbelix.operations.storagev2.bean.StorageUploaderBean;
import com.garbelix.operations.storagev2.listener.StorageGetTokenListener;
import com.garbelix.operations.storagev2.listener.StorageUploaderListener;

/**
 * The game storage: a token to read stored files, and uploads.
 */
public interface IStorageServiceV2 {

    /**
     * The token is for reading stored files; upload takes no token from the caller.
     */
    void getToken(StorageGetTokenListener listener);

    void upload(StorageUploaderBean bean, StorageUploaderListener listener);
}
