package com.garbelix.sdk.storage.error;

import com.garbelix.sdk.error.GPCException;

/**
 * Error families of storage. generate turns a request error into the family's code, keeping it as
 * the underlying exception: 3000 and 4000 give xx02 (network), 5000 and 6000 xx03 (remote
 * service), 8000 xx04 (business), 5001 xx05 (remote data), anything else xx01. xx06 is a missing
 * file, xx07 a missing session.
 */
public enum GPCStorageErrorCode {
    STORAGE_UPLOAD_SHELF_TIME("4001"),
    STORAGE_UPLOAD("4002"),
    STORAGE_V2_GET_TOKEN("4003");

    private final String prefix;

    GPCStorageErrorCode(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Appends the suffix to the prefix. For example, STORAGE_UPLOAD.code("02") gives "400202".
     */
    public String code(String suffix) {
        return prefix + suffix;
    }

    public GPCException generate(GPCException exception) {
        String suffix;
        // Codes are compared as strings, so "6000" matches but "06000" falls to the default.
        switch (exception.getCode()) {
            case "3000":
            case "4000":
                suffix = "02";
                break;
            case "5000":
            case "6000":
                suffix = "03";
                break;
            case "8000":
                suffix = "04";
                break;
            case "5001":
                suffix = "05";
                break;
            default:
                suffix = "01";
                break;
        }
        // For example, STORAGE_V2_GET_TOKEN with a 6000 exception gives "400303", with the 6000
        // exception attached.
        return GPCException.exception(code(suffix)).underlyingException(exception);
    }
}
