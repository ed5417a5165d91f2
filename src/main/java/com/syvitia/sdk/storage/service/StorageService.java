/*
 * Declares file uploads, described by path, MIME type, MD5 and size, that report to an
 * UploadListener.
 */
package com.syvitia.sdk.storage.service;

public interface StorageService {

    void upload(String filePath, String mimeType, String md5, long fileSize, UploadListener listener);

    void uploadWithTimeValidity(String filePath, String mimeType, String md5, int timeValidity, long fileSize, UploadListener listener);

}
