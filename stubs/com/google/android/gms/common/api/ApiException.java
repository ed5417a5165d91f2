/*
 * Stand-in for play-services-base's ApiException (Google's repository only): a failed call with
 * its status code (CommonStatusCodes / GoogleSignInStatusCodes values).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int mStatusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
