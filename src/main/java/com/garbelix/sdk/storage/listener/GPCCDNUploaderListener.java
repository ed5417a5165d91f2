package com.garbelix.sdk.storage.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * CDN uploader listener
 */
public interface GPCCDNUploaderListener {
    /**
     * Called when starting upload
     */
    void onStart();

    /**
     * Called on progress of uploading
     *
     * @param current the current uploaded amount
     * @param total   the total amount of the file to be uploaded
     */
    void onProgress(long current, long total);

    /**
     * Called when the upload is successful
     *
     * @param url the URL of the file uploaded
     */
    void onSuccess(String url);

    /**
     * Callback failure
     *
     * @param e Failure exception information
     */
    void onFailure(GPCException e);
}
