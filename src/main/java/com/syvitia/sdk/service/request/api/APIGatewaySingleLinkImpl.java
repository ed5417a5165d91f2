/*
 * Routes every request of the single-base-URL service through an APIGatewayHTTPServiceCallback
 * that pairs the caller's callback with the handler given to create, so that wrapper receives the
 * results in place of the caller's callback. Instances come only from create, which takes the HTTP
 * client from the factory. The constructor then registers a HeaderIGGVerInterceptor on that client
 * after the interceptors the base constructor adds. URL building, request construction and
 * enqueueing stay in SingleLinkImpl; the overrides here only swap the callback.
 */
package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.interceptors.HeaderIGGVerInterceptor;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.syvitia.sdk.utils.factory.Factory;

import java.util.Map;

/**
 * API Gateway Rest API Client
 */
public class APIGatewaySingleLinkImpl extends SingleLinkImpl {
    private static final String TAG = "APIGatewaySingleLinkImpl";
    /**
     * Shared by every wrapper this instance creates; it is set once in the constructor, and no
     * member here replaces it.
     */
    private APIGatewayHTTPServiceCallback.Handler handler;

    /**
     * Private, so create is the way in; super runs first, parsing the base URL and registering the
     * base interceptors, so HeaderIGGVerInterceptor is added after them.
     */
    private APIGatewaySingleLinkImpl(String baseURL, HTTPClient restAPIClient, APIGatewayHTTPServiceCallback.Handler handler) {
        super(baseURL, restAPIClient);
        this.addHTTPInterceptor(new HeaderIGGVerInterceptor());
        this.handler = handler;
    }

    /**
     * 通过工厂模式进行创建实例
     *
     * @param baseURL api gateway 的url前缀
     * @return 返回一个APIGatewaySingleLinkImpl实例
     */
    public static APIGatewaySingleLinkImpl create(String baseURL, APIGatewayHTTPServiceCallback.Handler handler) {
        // No client is taken from the caller; the factory's client receives both the base
        // interceptors and HeaderIGGVerInterceptor.
        HTTPClient restAPIClient = Factory.httpFactory().createHTTPClient();
        return new APIGatewaySingleLinkImpl(baseURL, restAPIClient, handler);
    }

    /**
     * Each override builds a fresh wrapper for each call around the caller's callback and the
     * shared handler, then hands every other argument to SingleLinkImpl unchanged.
     */
    @Override
    public HTTPCall get(final String url, final Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback) {
        return super.get(url, params, headers, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall get(String url, Map<String, String> params, Map<String, String> headers, boolean stringBodyForm, HTTPServiceCallback callback) {
        return super.get(url, params, headers, stringBodyForm, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall get(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return super.get(url, params, headers, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback) {
        return super.post(url, params, headers, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return super.post(url, params, headers, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall post(String url, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return super.post(url, params, body, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return super.post(url, params, headers, body, delegate, config, new APIGatewayHTTPServiceCallback(callback, handler));
    }

    /**
     * The other body-taking post overloads in SingleLinkImpl end up calling this one; the write
     * listener is passed through untouched.
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener listener, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return super.post(url, params, headers, body, delegate, listener, config, new APIGatewayHTTPServiceCallback(callback, handler));
    }
}
