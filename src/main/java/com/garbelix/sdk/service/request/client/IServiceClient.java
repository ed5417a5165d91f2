package com.garbelix.sdk.service.request.client;

import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * Every request reports back through the listener, which separates business error codes from
 * transport failures.
 */
public interface IServiceClient {


    /***
     * 服务端url请求接口。主要参数用来取代get请求url拼接
     */
    public void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener responseListener) ;

    /**
     * For post, the params are sent as the body instead of being appended to the URL.
     */
    public void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener responseListener) ;

    /**
     * Read timeout (milliseconds) of this client's later requests.
     */
    public void updateReadTimeout(int timeout);

    /**
     * Connect timeout (milliseconds) of this client's later requests.
     */
    public void updateConnectTimeout(int timeout);

}
