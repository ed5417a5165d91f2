/*
 * Receives upload callbacks: start, progress as current of total, the resulting URL, or an
 * IGGException.
 */
package com.syvitia.sdk.storage.service;

import com.syvitia.sdk.error.IGGException;

public interface UploadListener {
    void onStart();

    void onProgress(long current, long total);

    void onSuceess(String url);

    void onFailure(IGGException e);
}
