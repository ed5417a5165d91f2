package com.garbelix.util;

/**
 * Progress of {@link FileUtils#extractFiles}.
 */
public interface IExtractCallback {
    /**
     * Reports progress as a count out of total.
     */
    void onProgressUpdate(int progress, int total);
}
