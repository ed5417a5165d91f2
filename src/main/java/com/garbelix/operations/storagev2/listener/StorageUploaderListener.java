package com.garbelix.operations.storagev2.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Steps of one upload; it ends with exactly one of onSuccess (the storage's answer) or onFailure.
 */
public interface StorageUploaderListener {

    void onStart();

    /**
     * Sizes, not a percentage: 512 of 2048 is 25 percent.
     */
    void onProgress(long totalSize, long totalUploaded);

    void onSuccess(String result);

    void onFailure(GPCException exception);
}
