/*
 * Contract: shared headers for every request, a request turned into an HTTPCall, and an
 * interceptor list; DEFAULT_SHOULD_RETRY applies to requests without config.
 */
package com.garbelix.sdk.service.network.http;

import androidx.annotation.NonNull;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * HTTPClient - http 访问管理类
 */
public interface HTTPClient {
    boolean DEFAULT_SHOULD_RETRY = true;

    void setHeaders(Map<String, String> headers);

    @NonNull
    HTTPCall request(final HTTPRequest request);

    void addHTTPInterceptor(final HTTPInterceptor interceptor);

    void removeHTTPInterceptor(final HTTPInterceptor interceptor);
}
