/*
 * Declares the string error codes reported by the device registration, user update, message-type
 * loading and message marking calls. Each interface field is implicitly public, static and final,
 * so the values are compile-time constants that callers compare by value. Codes are six-digit
 * strings grouped by operation, each group sharing its first four digits, so a new code should
 * follow its group's prefix.
 */
package com.syvitia.sdk.service;

/**
 * 推送再enroll MobileDevice相关接口 错误码
 */
public interface IGGMobileDeviceServiceErrorCode {

    //更新RegisterDevice接口的对应错误码
    public static final String UPDATE_REGISTERDEVICE_ERROR_FOR_UNKNOW = "210701";   //未知异常
    public static final String UPDATE_REGISTERDEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "210702";    //请求服务器网络异常
    public static final String UPDATE_REGISTERDEVICE_ERROR_FOR_REMOTE_DATA = "210703";  //服务器抛出的异常

    //更新UpdateUser的对应错误码
    public static final String UPDATE_USER_ERROR_FOR_UNKNOW = "210801";
    public static final String UPDATE_USER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210803";
    public static final String UPDATE_USER_ERROR_FOR_REMOTE_DATA = "210804";


    /**
     * The message-type and mark-message groups end with a _FOR_FAIL code where the other groups
     * have a network code, so the third code means something different from group to group.
     */
    public static final String LOAD_MESSAGE_TYPES_ERROR_FOR_UNKNOW = "210901";   //请求消息推送类型的异常
    public static final String LOAD_MESSAGE_TYPES_ERROR_FOR_REMOTE_DATA = "210902";    //服务器抛出的异常
    public static final String LOAD_MESSAGE_TYPES_ERROR_FOR_FAIL = "210903";    //返回结果错误


    //RegisterDevice接口的对应错误码
    public static final String REGISTER_DEVICE_ERROR_FOR_UNKNOW = "211001";   //未知异常
    public static final String REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "211002";    //请求服务器网络异常
    public static final String REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA = "211003";  //服务器抛出的异常


    //UnregisterDevice接口的对应错误码
    public static final String UNREGISTER_DEVICE_ERROR_FOR_UNKNOW = "211101";   //未知异常
    public static final String UNREGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK = "211102";    //请求服务器网络异常
    public static final String UNREGISTER_DEVICE_ERROR_FOR_REMOTE_DATA = "211103";  //服务器抛出的异常


    //推送msgId上传服务器的错误码
    public static final String MARK_MESSAGE_ERROR_FOR_UNKNOW = "211201";   //未知异常
    public static final String MARK_MESSAGE_ERROR_FOR_REMOTE_DATA = "211202";    //服务器抛出的异常
    public static final String MARK_MESSAGE_ERROR_FOR_FAIL = "211203";  //返回结果错误


}
