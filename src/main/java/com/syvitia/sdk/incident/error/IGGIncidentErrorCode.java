/*
 * String error codes for incident reporting; the collector builds its exceptions from the same
 * 220101, 220102 and 220104 values as literals.
 */
package com.syvitia.sdk.incident.error;

public interface IGGIncidentErrorCode {
    public static final String COLLECT_ERROR_FOR_REQUEST_SERVER_PARAMS = "220102";  // 异常上报，错误参数
    public static final String COLLECT_ERROR_FOR_UNKNOW = "220101";                  // 异常上报，未知错误
    public static final String COLLECT_ERROR_FOR_REQUEST_SERVER_NETWORK = "220103";  // 异常上报，网络错误
    public static final String COLLECT_ERROR_FOR_REMOTE_DATA = "220104";             //异常上报，解析服务器返回数据错误
    public static final String COLLECT_ERROR_FOR_NO_WRITE_PERMISSION = "220105";     //异常上报，没有写入文件的权限
    
}
