/*
 * Groups integer error-code constants as interface fields, which implementing types can read
 * unqualified.
 */
package com.syvitia.sdk.error;

public interface IGGBaseErrorCode {

    int ERROR_FOR_SESSION_IS_NULL = 900001;
    int ERROR_FOR_UNKNOW = 1001;
    int ERROR_FOR_REMOTE_DATA_EMPTY = 1003;
    int ERROR_FOR_REMOTE_DATA_FORMAT = 1004;
    int ERROR_FOR_REQUEST_SERVER_PARAMS = 1005;


}
