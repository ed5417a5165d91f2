package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 通用的基于一个domain的httpservice
 *
 */
public class SingleLinkImpl extends BaseHTTPService {

    private static final String TAG = "SingleLinkHTTPServiceImpl";

    protected URL baseUrl;

    /**
     * 构造函数
     *
     * @param baseURL       URL前缀
     * @param restAPIClient http请求client
     */
    public SingleLinkImpl(String baseURL, HTTPClient restAPIClient) {
        super(restAPIClient);
        // A null, empty or malformed base URL leaves baseUrl null, so request URLs are used as
        // passed, unchanged.
        if (baseURL != null && !"".equals(baseURL)) {
            try {
                this.baseUrl = new URL(baseURL);
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "", e);
            }
        }

    }

    /**
     * GET Method HTTP Request Calling
     *
     * @param url      url地址
     * @param params   参数
     * @param headers  HTTP Header
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall get(String url, Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback) {
        return get(url, params, headers, false, callback);
    }

    /**
     * GET Method HTTP Request Calling
     *
     * @param url         Url path(Relative)
     * @param params      GET Parameters
     * @param headers     HTTP Header
     * @param stringForm  form body
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall get(String url, Map<String, String> params, Map<String, String> headers, boolean stringForm, HTTPServiceCallback callback) {
        // Without a client nothing is sent, the callback is never called, and the caller gets null
        // instead of a call.
        if (restAPIClient == null)
            return null;

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        if (stringForm) {
            builder.url(baseUrl != null ? baseUrl.toString() + url : url);
            // With stringForm the params go in the body, and the URL carries no query.
            builder.body(new HTTPRequestStringBody(params));
        } else {
            builder.url(baseUrl != null ? baseUrl.toString() + url : url, params);
        }

        builder.method("GET");
        // Output is enabled only when the params are carried in the body.
        builder.setEnableDoOutput(stringForm);
        HTTPRequest httpRequest = builder.headers(headers).build();
        // The call is queued before it is returned, so the caller always gets a call that is
        // already scheduled.
        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }

    /**
     * GET Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    GET Parameters
     * @param headers   HTTP Header
     * @param delegate HTTP Header 委托
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall get(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        // Unlike the boolean overload, params always go into the query here. The delegate and
        // config are applied.
        HTTPRequest httpRequest = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url, params)
                .method("GET").headers(headers).headersDelegate(delegate).requestConfig(config).build();

        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }

    /**
     * POST Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    HTTP Header
     * @param headers   POST Parameters
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        // params are sent as headers and headers as the string body; config and delegate are not
        // set on this overload.
        HTTPRequest httpRequest = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                .method("POST").headers(params).body(new HTTPRequestStringBody(headers)).build();

        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }

    /**
     * POST Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    HTTP Header
     * @param headers   POST Parameters
     * @param delegate HTTP Header 委托
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        // This uses the same mapping as the shorter post, with params as headers and headers as
        // the string body, and adds the delegate and config.
        HTTPRequest httpRequest = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                .method("POST").headers(params).body(new HTTPRequestStringBody(headers)).headersDelegate(delegate).requestConfig(config).build();

        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }

    /**
     * POST Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    HTTP Header
     * @param body      HTTP Body : Such as Multipart/form-data ( KEY/VALUE pair )
     * @param delegate HTTP Header 委托
     * @param callback
     * @return
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        // Null is passed as the query map, so the URL carries no query.
        return post(url, params, null, body, delegate, config, callback);
    }

    /**
     * POST Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    HTTP Header
     * @param headers   URL query parameters
     * @param body      HTTP Body : Such as Multipart/form-data ( KEY/VALUE pair )
     * @param delegate HTTP Header 委托
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        // There is no write listener in this overload, so null is passed on.
        return post(url, params, headers, body, delegate, null, config, callback);
    }

    /**
     * POST Method HTTP Request Calling
     *
     * @param url       Url path(Relative)
     * @param params    HTTP Header
     * @param headers   URL query parameters
     * @param body      HTTP Body : Such as Multipart/form-data ( KEY/VALUE pair )
     * @param delegate HTTP Header 委托
     * @param writeListener 写回调
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall put(String url, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        // The URL never gets a query here, and the headers map is sent as request headers.
        HTTPRequest httpRequest = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url)
                .method("PUT").headers(headers).body(body).headersDelegate(delegate).writeListener(writeListener).requestConfig(requestConfig).build();

        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }

    /**
     * Every post overload that takes an HTTPRequestBody ends up here.
     */
    @Override
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        // Here headers become the URL query and params the request headers.
        HTTPRequest httpRequest = new HTTPRequest.Builder().url(baseUrl != null ? baseUrl.toString() + url : url, headers)
                .method("POST").headers(params).body(body).headersDelegate(delegate).writeListener(writeListener).requestConfig(requestConfig).build();

        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(callback);
        return httpCall;
    }
}
