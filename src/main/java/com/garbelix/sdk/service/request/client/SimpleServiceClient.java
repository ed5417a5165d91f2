/*
 * Adapts an HTTPService to IServiceClient. Both get and post forward to the gateway with one
 * shared request config. The listener is wrapped in a callback that turns each outcome into
 * exactly one listener call. Successful responses are parsed as JSON and split on the nested
 * error.code value.
 */
package com.garbelix.sdk.service.request.client;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 服务端请求客户端封装
 */
public class SimpleServiceClient implements IServiceClient {
    public static final String TAG = "IGGServiceClient";

    private static final int SO_TIMEOUT_DEFAULT = 15 * 1000;
    private static final int CONNECTION_TIMEOUT_DEFAULT = 15 * 1000;
    protected HTTPService apiGateway;
    /**
     * Shared by every request from this client, so the update methods change the timeouts of all
     * later calls.
     */
    protected HTTPRequestConfig requestConfig = new HTTPRequestConfig();

    /**
     * Defaults come from the overridable connectTimeout() and readTimeout(), 15000 ms each unless
     * a subclass returns other values.
     */
    public SimpleServiceClient(HTTPService api) {
        this.apiGateway = api;
        requestConfig.setConnectTimeOut(connectTimeout());
        requestConfig.setReadTimeOut(readTimeout());
    }


    /***
     * 服务端url请求接口。主要参数用来取代get请求url拼接
     */
    public void get(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener responseListener) {
        // Passes null for the header map; in SingleLinkImpl's matching overload, params become
        // query parameters.
        apiGateway.get(url, params, null, headers, requestConfig, instantiatedResponseListener(responseListener));
    }

    public void post(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headers, ServiceClientResponseListener responseListener) {
        // The second map is null and params go third, which SingleLinkImpl's matching overload
        // sends as a string body.
        apiGateway.post(url, null, params, headers, requestConfig, instantiatedResponseListener(responseListener));
    }


    private HTTPServiceCallback instantiatedResponseListener(final ServiceClientResponseListener listener) {

        return new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                if (response.isSuccess()) {

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response.getBody().getString());
                        // Throws if the body is not JSON or lacks an error object with an int
                        // code, which lands in the catch; for example {"error":{"code":0}} gives
                        // onSuccess, while code 7 gives onBusinessError(7, json).
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        if (code == 0) {

                            listener.onSuccess(jsonObject);
                        } else {

                            listener.onBusinessError(code, jsonObject);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        // 5001 marks a success response whose body could not be read as expected,
                        // distinct from HTTP status codes and from -1.
                        listener.onFail(5001);
                    }
                } else {
                    listener.onFail(response.getCode());
                }
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                // A connection error reports -1 in place of a status code.
                listener.onFail(-1);
            }
        };
    }

    public void updateReadTimeout(int timeout) {
        requestConfig.setReadTimeOut(timeout);
    }

    public void updateConnectTimeout(int timeout) {
        requestConfig.setConnectTimeOut(timeout);
    }

    protected int connectTimeout() {
        return CONNECTION_TIMEOUT_DEFAULT;
    }

    protected int readTimeout() {
        return SO_TIMEOUT_DEFAULT;
    }
}
