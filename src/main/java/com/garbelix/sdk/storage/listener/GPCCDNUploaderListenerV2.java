package com.garbelix.sdk.storage.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.bean.GPCCDNUploaderResultV2;

/**
 * Upload events in start, progress, then success or failure order.
 */
public interface GPCCDNUploaderListenerV2 {
    void onStart();

    void onProgress(long current, long total);

    /**
     * Receives the stored file's resource id, key, URL and payload.
     */
    void onSuccess(GPCCDNUploaderResultV2 result);

    void onFailure(GPCException e);
}
