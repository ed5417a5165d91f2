package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * @desc http客户端拦截器
 */
public interface HTTPInterceptor {

    /**
     * 执行顺序，数值大的先执行；相同时按添加顺序
     */
    default int priority() {
        // Interceptors that do not override this all share 0, so by default they run in the order
        // they were added.
        return 0;
    }

    /**
     * 请求发起之前执行，作用于请求的副本
     * @param httpRequest 请求副本
     */
    void interceptRequest(HTTPRequest httpRequest);

    /**
     * 正常返回接口拦截
     * @param request       调用方发起的请求
     * @param srcRequest    经过拦截器处理后实际发出的请求
     * @param response      正常返回数据
     */
    void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response);

    /**
     * 异常返回接口拦截
     * @param request       调用方发起的请求
     * @param srcRequest    经过拦截器处理后实际发出的请求，创建前失败时为空
     * @param exception     异常返回数据
     */
    void interceptException(HTTPRequest request, HTTPRequest srcRequest, HTTPException exception);
}
