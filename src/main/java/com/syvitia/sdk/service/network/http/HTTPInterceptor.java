package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * @desc http客户端拦截器
 *
 */
public interface HTTPInterceptor {

    /**
     * 请求发起之前执行
     * @param httpRequest
     */
    void interceptRequest(HTTPRequest httpRequest);

    /**
     * 正常返回接口拦截
     * @param request       请求数据
     * @param response      正常返回数据
     */
    void interceptResponse(HTTPRequest request, HTTPResponse response);

    /**
     * 异常返回接口拦截
     * @param request       请求数据
     * @param exception     异常返回数据
     */
    void interceptException(HTTPRequest request, HTTPException exception);
}
