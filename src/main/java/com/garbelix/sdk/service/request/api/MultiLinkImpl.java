package com.garbelix.sdk.service.request.api;

import android.content.Context;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPExceptionCode;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MultiLinkImpl extends BaseHTTPService {
    private static final String TAG = "ServerListAPIGatewayImp";
    private GPCServiceURLBuilder serviceURLBuilder;
    private Context context;

    /**
     * 构造函数
     *
     * @param restAPIClient http请求client
     * @param serverList    接入域名
     */
    public MultiLinkImpl(Context context, HTTPClient restAPIClient, GPCServiceURLBuilder serverList) {
        super(restAPIClient);
        this.restAPIClient = restAPIClient;
        this.serviceURLBuilder = serverList;
        this.context = context;
    }

    private HTTPCall request(HTTPRequest.Builder builder, final String path, final Map<String, String> params, final HTTPServiceCallback callback) {
        // The list is used as a shared queue: the retry callback removes failed entries from its
        // front. It must hold at least one entry, or get(0) throws.
        List<LinkInfo> prefixes = serviceURLBuilder.getPrefixes();
        // Start with the first prefix; the callback moves on to the next one when the request fails.
        String prefix = prefixes.get(0).getPrefix();
        // Exactly one slash joins prefix and path when only one side has it; "a/" with "/b" still
        // gives a double slash.
        if (prefix.endsWith("/") || path.startsWith("/"))
            builder.url(prefix + path, params);
        else {
            builder.url(prefix + "/" + path, params);
        }
        // Each request gets its own callback, and it holds the same list object that later retries
        // shorten.
        HTTPServiceCallback listener = new APIGatewayCallbackT(prefixes, callback, serviceURLBuilder, context) {

            @Override
            public void repeat(List<LinkInfo> prefixes, HTTPRequest request) {
                MultiLinkImpl.this.repeat(request, prefixes, path, params, this);
            }
        };
        HTTPCall httpCall = restAPIClient.request(builder.build());
        httpCall.enqueue(listener);
        return httpCall;
    }

    /**
     * Reuses the already built request and changes only its URL, so headers, body and config carry
     * over to the next prefix.
     */
    private HTTPCall repeat(HTTPRequest request, List<LinkInfo> prefixes, final String path, final Map<String, String> params, final HTTPServiceCallback callback) {
        try {
            String prefix = prefixes.get(0).getPrefix();
            String url;
            if (prefix.endsWith("/") || path.startsWith("/"))
                url = HTTPRequest.Builder.urlAppendQuery(prefix + path, params);
            else {
                url = HTTPRequest.Builder.urlAppendQuery(prefix + "/" + path, params);
            }
            request.setUrl(new URL(url));
            HTTPCall httpCall = restAPIClient.request(request);
            httpCall.enqueue(callback);
            return httpCall;
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, "", e);
            // A malformed URL fails like one the client can't use: the callback moves on to the
            // next prefix, or answers the caller when none is left.
            callback.onConnectionError(request, new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, e));
            return null;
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
    public HTTPCall get(final String url, final Map<String, String> params, Map<String, String> headers, HTTPServiceCallback callback) {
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
    public HTTPCall get(final String url, final Map<String, String> params, final Map<String, String> headers, boolean stringForm, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        if (stringForm) {
            builder.body(new HTTPRequestStringBody(params));
        }

        // GET with a string body always uses the default config, which disables HTTP-layer retry,
        // since failover is done by the callback.
        HTTPRequestConfig config = generatorHTTPRequestConfig(null);
        builder.method("GET");
        // Output is enabled only when params travel in the body; otherwise they go in the query
        // string.
        builder.setEnableDoOutput(stringForm);
        builder.headers(headers).requestConfig(config);

        return request(builder, url, params, callback);
    }

    /**
     * GET Method HTTP Request Calling
     *
     * @param url         Url path(Relative)
     * @param params      GET Parameters
     * @param headers     HTTP Header
     * @param delegate    HTTP Header 委托
     * @param callback
     * @return HTTPCall
     */
    @Override
    public HTTPCall get(final String url, final Map<String, String> params, final Map<String, String> headers, HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        config = generatorHTTPRequestConfig(config);

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        builder.method("GET").headers(headers).headersDelegate(delegate).requestConfig(config);

        return request(builder, url, params, callback);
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
        return post(url, params, headers, (HTTPRequestHeadersDelegate) null, null, callback);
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
        // The caller's config is passed on; a null config is replaced by the default no-retry config.
        return post(url, params, new HTTPRequestStringBody(headers), delegate, config, callback);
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
    public HTTPCall post(String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("POST", url, params, headers, body, delegate, writeListener, config, callback);
    }

    @Override
    public HTTPCall put(String url, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return send("PUT", url, headers, null, body, delegate, writeListener, config, callback);
    }

    private HTTPCall send(String method, String url, Map<String, String> params, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config, HTTPServiceCallback callback) {
        if (restAPIClient == null)
            return null;

        config = generatorHTTPRequestConfig(config);

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        // params become headers and headers become the URL query (passed to request below),
        // matching SingleLinkImpl.
        builder.method(method).headers(params).body(body).headersDelegate(delegate).writeListener(writeListener).requestConfig(config);

        return request(builder, url, headers, callback);
    }

    /**
     * 根据是否自定义HTTPRequestConfig来进行判断返回不同的Config
     *
     * @param requestConfig
     * @return
     */
    protected HTTPRequestConfig generatorHTTPRequestConfig(HTTPRequestConfig requestConfig) {
        if (requestConfig == null) {
            return commonHTTPRequestConfig();
        } else {
            if (requestConfig.isShouldRetry()) {
                LogUtils.d(TAG, "want to assign HTTP Default Retry, ignore.");
            }
            // HTTP-layer retry is forced off so it cannot stack with prefix failover. This changes
            // the caller's config object in place.
            requestConfig.setShouldRetry(false);//no matter what, set api Client does not retry of HTTP layer.
            return requestConfig;
        }

    }

    /**
     * 关闭HTTP层的重试机制. 将业务层的重试机制插入到API-G Callback中.
     *
     * @return
     */
    private HTTPRequestConfig commonHTTPRequestConfig() {
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        builder.shouldRetry(false);
        return builder.build();
    }

    /**
     * Fails over across prefixes: tries the head of the list, and on some errors drops it and
     * calls repeat with the remainder.
     */
    public static abstract class APIGatewayCallbackT implements HTTPServiceCallback {
        private HTTPServiceCallback listener;
        private GPCServiceURLBuilder serviceURLBuilder;
        private Context context;
        private List<LinkInfo> prefixes;

        public APIGatewayCallbackT(List<LinkInfo> prefixes, HTTPServiceCallback listener, GPCServiceURLBuilder serviceURLBuilder, Context context) {
            super();
            this.listener = listener;
            this.serviceURLBuilder = serviceURLBuilder;
            this.context = context;
            this.prefixes = prefixes;
        }


        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {

            // The prefix that answered is remembered as the preferred one for later.
            serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
            if (this.listener != null) {
                this.listener.onResponse(request, response);
            }
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            // While an alternative remains, only URL, create or throw failures move on to the next
            // prefix. Other errors reach the caller at once.
            if (prefixes.size() > 1) {
                if (isNeedRetry(exception)) {
                    prefixes.remove(0);
                    repeat(prefixes, request);
                } else {
                    if (this.listener != null) {
                        this.listener.onConnectionError(request, exception);
                    }
                }
            } else {
                // The last prefix is still recorded as preferred when it reached the network, even
                // if the request failed, but not when the URL or request could not be built or the
                // request threw.
                if (canSelectThisPrefixe(exception)) {
                    serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                }
                if (this.listener != null) {
                    this.listener.onConnectionError(request, exception);
                }
            }
        }

        private boolean isNeedRetry(HTTPException exception) {
            return exception.getError() == HTTPExceptionCode.INVALID_REQUEST_URL ||
                    exception.getError() == HTTPExceptionCode.CREATE_REQUEST_FAIL ||
                    exception.getError() == HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL;

        }

        /**
         * Exact negation of isNeedRetry; the two must be kept in step.
         */
        private boolean canSelectThisPrefixe(HTTPException exception) {
            if (exception.getError() == HTTPExceptionCode.INVALID_REQUEST_URL ||
                    exception.getError() == HTTPExceptionCode.CREATE_REQUEST_FAIL ||
                    exception.getError() == HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL) {
                return false;
            } else {
                return true;
            }
        }

        public abstract void repeat(List<LinkInfo> prefixes, HTTPRequest request);
    }

}
