package com.garbelix.sdk.blacklistedword;

import com.garbelix.sdk.error.GPCException;

/**
 * Error families of the user-generated-content requests. generate turns a request error into the
 * family's code, keeping it as the underlying exception: 3000 and 4000 give xx02, 5000, 5001 and
 * 6000 give xx03, anything else xx01.
 */
public enum GPCUGCErrorCode {
    UGC_GET_USER_POLICY("3811"),
    UGC_DETECTOR("3812");

    private final String prefix;

    GPCUGCErrorCode(String prefix) {
        this.prefix = prefix;
    }

    public GPCException generate(GPCException exception) {
        String suffix;
        // The code must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (exception.getCode()) {
            case "3000":
            case "4000":
                suffix = "02";
                break;
            case "5000":
            case "5001":
            case "6000":
                suffix = "03";
                break;
            default:
                suffix = "01";
                break;
        }
        // For example, UGC_DETECTOR with a "5001" error gives "381203". The request error stays
        // reachable as the underlying exception.
        return GPCException.exception(prefix + suffix).underlyingException(exception);
    }
}
