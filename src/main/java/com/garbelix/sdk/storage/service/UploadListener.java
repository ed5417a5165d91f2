/*
 * Events of a StorageService upload: start, progress, then success with its data or failure.
 */
package com.garbelix.sdk.storage.service;

import com.garbelix.sdk.error.GPCException;

public interface UploadListener {
    void onStart();

    void onProgress(long current, long total);

    void onSuceess(String data);

    void onFailure(GPCException e);
}
