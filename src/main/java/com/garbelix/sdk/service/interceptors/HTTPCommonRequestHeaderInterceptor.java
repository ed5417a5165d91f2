/*
 * Request-only interceptor; its response and exception hooks do nothing.
 */
package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * 为所有接口请求添加游戏设置的公共请求头(Kungfu.setCommonApiRequestHeaders)
 */
public class HTTPCommonRequestHeaderInterceptor implements HTTPInterceptor {

    /**
     * The headers are fetched from the service factory on each request, so their current value is
     * used; HTTPClientImpl hands interceptors a copy, leaving the caller's request unchanged.
     */
    @Override
    public void interceptRequest(HTTPRequest request) {
        request.getHeaders().addHeaders(ModulesManager.serviceFactory().getCommonApiRequestHeaders());
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPRequest srcRequest, HTTPException exception) {
    }
}
