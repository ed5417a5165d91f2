package com.syvitia.sdk.realname.error;

/**
 * Error code constants.
 * 
 */
public interface IGGRealNameErrorCode {

    /**
     * Unknown error while requesting real-name verification
     */
    public static final String VERIFICATION_ERROR_FOR_UNKNOW = "290101";

    /**
     * Unknown error while requesting real-name verification state
     */
    public static final String STATE_ERROR_FOR_UNKNOW = "290102";

    /**
     * Network error while requesting real-name verification state
     */
    public static final String STATE_ERROR_FOR_REQUEST_SERVER_NETWORK = "290103";

    /**
     * Error while parsing the response data from server, the data format is incorrect
     */
    public static final String STATE_ERROR_FOR_REMOTE_DATA = "290104";

    /**
     * Failed to get the SSO token
     */
    public static final String STATE_ERROR_FOR_SSO_TOKEN = "290105";

}
