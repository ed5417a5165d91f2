package com.garbelix.sdk.storage.service;

/**
 * Uploads a local file under the given name and reports start, progress, result or failure
 * through the listener. An empty sign is computed from the app id and the file name.
 */
public interface StorageService {

    /**
     * For good, to the protracted storage (with the web SSO token).
     */
    void upload(String filePath, String fileName, String sign, String appId, long timestamp, UploadListener listener);

    /**
     * Kept for the given number of days.
     */
    void uploadWithTimeValidity(String filePath, String fileName, String sign, String appId, int day, long timestamp, UploadListener listener);

    /**
     * Variant without a sign argument.
     */
    @Deprecated
    void upload(String filePath, String fileName, String appId, long timestamp, UploadListener listener);

    /**
     * Day-limited variant without a sign argument.
     */
    @Deprecated
    void uploadWithTimeValidity(String filePath, String fileName, String appId, int day, long timestamp, UploadListener listener);
}
