package com.syvitia.sdk.service.error;

/**
 * Error codes are six-digit strings; the 1001xx group covers the local config lookup and the
 * update check, and the 1002xx group covers server downloads.
 */
public interface IGGAppConfigServiceErrorCode {

    /**
     * Unable to get local configuration for AppConfigService.
     */
    String APPCONFIG_ERROR_FOR_GET_LOCAL_CONFIG = "100101";

    /**
     * Unable to check whether application is up to date.
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNKNOW = "100102";

    /**
     * a system network error occurs when getting data for AppConfigService.
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_SYSTEM_NETWORK = "100103";

    /**
     * There is abnormal when getting remote data for AppConfigService.
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_REMOTE_DATA = "100104";

    /**
     * Unable to check whether application is up to date because of business error.
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_BUSINESS = "100105";

    /**
     * Unable to find flag for getting data for AppConfigService.
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_NOT_FIND_GAMEFLAGS = "100106";

    /**
     *  Unable to check whether application is up to date. (Current version of application cannot be determined)
     */
    String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNABLE = "100107";


    /**
     * a system network error occurs when doing a server download
     */
    String APPCONFIG_ERROR_FOR_SYSTEM_NETWORK = "100201";
}
