/*
 * Lists the string error codes the app-config service reports. The 1001xx codes cover reading the
 * local config and checking for app updates. The 1002xx codes cover fetching the app config:
 * 100201 means a network failure and 100202 means malformed remote data, and
 * LoadAppConfigFormServerRunnable reports these two.
 */
package com.syvitia.sdk.service.appconf;

public interface IGGAppConfigServiceErrorCode {
    //本地读取失败:100101
    static final String APPCONFIG_ERROR_FOR_GET_LOCAL_CONFIG = "100101";
    //未知错误:100102
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNKNOW = "100102";
    //系统网络异常(无法链接网络):100103
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_SYSTEM_NETWORK = "100103";
    //数据格式异常(获取远端数据异常):100104
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_REMOTE_DATA = "100104";
    //业务异常:100105
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_BUSINESS = "100105";
    //无法找到gameFlag:100106
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_NOT_FIND_GAMEFLAGS = "100106";
    //无法确定此游戏或此GameFlag是否合理:100107
    static final String APPCONFIG_CHECK_APP_UPDATE_ERROR_FOR_UNABLE = "100107";
    //系统网络异常(获取AppConf时):100201
    static final String APPCONFIG_ERROR_FOR_SYSTEM_NETWORK = "100201";
    //数据格式异常(获取远端数据异常):100202
    static final String APPCONFIG_ERROR_FOR_REMOTE_DATA = "100202";

}
