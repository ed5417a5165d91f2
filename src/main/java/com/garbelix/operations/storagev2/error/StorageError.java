/*
 * String constants grouped by operation: the 7201xx codes belong to getting the read token and the
 * 7202xx codes to uploads. Within each group the constant name tells the kind of failure, such as
 * network, remote service or file IO.
 */
package com.garbelix.operations.storagev2.error;

/**
 * Error codes of the game storage; the cause sits in the underlying exception.
 */
public class StorageError {

    public static final String STORAGE_V2_GET_TOKEN_ERROR_FOR_SYSTEM_NETWORK = "720101";
    public static final String STORAGE_V2_GET_TOKEN_ERROR_FOR_REMOTE_SERVICE = "720102";
    public static final String STORAGE_V2_GET_TOKEN_ERROR_FOR_BUSINESS = "720103";
    public static final String STORAGE_V2_GET_TOKEN_ERROR_FOR_REMOTE_DATA = "720104";

    public static final String STORAGE_V2_UPLOAD_ERROR_FOR_FILE_IO = "720201";
    public static final String STORAGE_V2_UPLOAD_ERROR_FOR_REMOTE_SERVICE = "720202";
    public static final String STORAGE_V2_UPLOAD_ERROR_FOR_SYSTEM_NETWORK = "720203";
}
