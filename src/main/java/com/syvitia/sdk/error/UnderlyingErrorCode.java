/*
 * Holds two groups of integer error codes as constants in nested final classes: HTTPErrorCode in
 * the 900s, and ServiceErrorCode, whose values drive the switch statements in
 * IGGException.createException and IGGExceptionMapping.generate.
 */
package com.syvitia.sdk.error;

public class UnderlyingErrorCode {


    /**
     * HTTP请求时错误码
     *
     */
    public final class HTTPErrorCode {

        // 无效的HTTP请求地址
        public static final int INVALID_REQUEST_URL = 900;

        // 创建请求失败
        public static final int CREATE_REQUEST_FAIL = 901;

        // 执行过程抛出异常
        public static final int REQUEST_THROW_EXCEPTION_FAIL = 902;

        // 请求方式暂不支持
        public static final int REQUEST_METHOD_UNSUPPORT = 903;

        // 执行过程抛出运行时异常
        public static final int REQUEST_THROW_RUNTIME_EXCEPTION_FAIL = 904;
    }


    /**
     * 服务错误码
     *
     */
    public final class ServiceErrorCode {

        /**
         * Both switches also fall to their default branch for 0, which getCodeInteger returns for
         * an unparseable code, so 0 behaves like this constant.
         */
        public static final int UNKONW_ERROR = -1; // 未知错误
        public static final int INVALID_REQUEST_URL = 3000; // 无效的网络请求地址
        public static final int SYSTEM_NETWORK_ERROR = 4000; // 网络问题
        public static final int BUSINESS_ERROR = 8000; // 业务相关问题(sdk内部)
        public static final int REMOTE_SERVICE_ERROR = 6000; // 远程服务端相关问题
        public static final int REMOTE_DATA_EMPTY_ERROR = 5000; // 远程服务端返回数据为空
        public static final int REMOTE_DATA_FORMAT_ERROR = 5001; // 远程服务端返回数据格式错误
        public static final int LOCAL_DATA_INVALID_ERROR = 7000; // 本地数据(无效/不足)
        public static final int ILLEGAL_REQUEST_PARAM_ERROR = 5002; // 非法请求参数

    }

}
