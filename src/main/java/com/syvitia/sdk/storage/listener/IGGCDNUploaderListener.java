package com.syvitia.sdk.storage.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * CDN uploader listener
 */
public interface IGGCDNUploaderListener {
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
    void onFailure(IGGException e);
}
