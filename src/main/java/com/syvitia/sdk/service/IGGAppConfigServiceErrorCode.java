package com.syvitia.sdk.service;

/**
 * Codes starting 1001 cover local config and update checks. Codes starting 1002 cover remote load
 * failures reported by LoadAppConfigFormServerRunnable.
 */
public interface IGGAppConfigServiceErrorCode {
    String APPCONFIG_ERROR_FOR_GET_LOCAL_CONFIG = "100101"; // Local configuration failed
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNKNOW = "100102"; // unknown error
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_SYSTEM_NETWORK = "100103"; // system network error
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_REMOTE_DATA = "100104"; // Data obtained from the remote server is abnormal
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_BUSINESS = "100105"; // Business request error
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_NOT_FIND_GAMEFLAGS = "100106"; // GameFlags cannot be found
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNABLE = "100107"; // Update check unavailable

    /**
     * Also used when the response has no headers, an empty body, or no X-IGG header.
     */
    String APPCONFIG_ERROR_FOR_SYSTEM_NETWORK = "100201"; // The request header exception (possible network error)
    String APPCONFIG_ERROR_FOR_REMOTE_DATA = "100202"; // Remote data anomaly
}
