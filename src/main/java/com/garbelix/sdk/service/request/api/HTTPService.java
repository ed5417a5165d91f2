/*
 * Contract for the request services. GET, POST and PUT calls take a relative path, header and
 * parameter maps, and optionally a body, header delegate, write listener and request config. Each
 * returns the HTTPCall it started and delivers the outcome to an HTTPServiceCallback. The
 * interface also lets a headers builder and interceptors be attached to the underlying client.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;

import java.util.Map;

public interface HTTPService {

    /**
     * MultiLinkImpl returns null from every request method when it has no client, so callers must
     * handle a null HTTPCall.
     */
    HTTPCall get(String url, Map<String, String> parameters, Map<String, String> headers, HTTPServiceCallback callback);

    /**
     * In MultiLinkImpl, stringBodyForm set to true also writes the parameter map as a string body
     * and enables output on the GET, while the parameters still go into the URL.
     */
    HTTPCall get(String url, Map<String, String> parameters, Map<String, String> headers, boolean stringBodyForm, HTTPServiceCallback callback);

    HTTPCall get(String url, Map<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    /**
     * In MultiLinkImpl the first map becomes request headers and the second is sent as a string
     * body.
     */
    HTTPCall post(String url, Map<String, String> parameters, Map<String, String> headers, HTTPServiceCallback callback);

    HTTPCall post(String url, Map<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String url, Map<String, String> urlParameters, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    /**
     * In MultiLinkImpl the maps are used by position: urlParameters becomes request headers,
     * httpBody becomes the URL query, and httpParam is the body.
     */
    HTTPCall post(String url, Map<String, String> urlParameters, Map<String, String> httpBody, HTTPRequestBody httpParam, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String url, Map<String, String> urlParameters, Map<String, String> httpBody, HTTPRequestBody httpParam, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback);

    /**
     * PUT with the given body; urlParameters go into the URL query.
     */
    HTTPCall put(String url, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback);

    void setHeadersBuilder(APIGatewayHeadersBuilder authHeadersBuilder);

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void removeHTTPInterceptor(HTTPInterceptor interceptor);

}
