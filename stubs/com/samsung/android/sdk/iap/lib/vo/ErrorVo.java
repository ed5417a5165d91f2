/*
 * Stand-in for Samsung In-App Purchase's ErrorVo (com.samsung.android.sdk.iap.lib; Samsung's own
 * download, not Maven Central): the error code and text of a request.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {

    private final int mErrorCode;
    private final String mErrorString;

    public ErrorVo(int errorCode, String errorString) {
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public String dump() {
        return "ErrorCode    : " + mErrorCode + "\nErrorString  : " + mErrorString;
    }
}
