/*
 * Implements ETag caching for servers that signal not-modified inside a 200 response. Requests get
 * the cached ETag, keyed by the full URL string, in X-If-None-Match unless that header is already
 * set. A response is handled only when its real code is 200, and then the X-Status header decides:
 * empty goes to the inherited 200 handler, 304 to the not-modified handler, and any other value is
 * ignored. getEtagKey returns X-ETag so it pairs with the custom request header.
 */
package com.garbelix.sdk.service.interceptors;

import android.text.TextUtils;

import com.garbelix.sdk.core.ETagCacheInterceptor;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.util.LogUtils;

import java.net.HttpURLConnection;

/**
 * 请求时把缓存的ETag放到自定义的X-If-None-Match头中
 * 响应为200时，把响应头中的X-Status当做表示http code的标志：
 * 为空时按200处理，为304时按304处理
 * <p>
 * 由于使用了自定义的IF_NONE_MATCH，getEtagKey()返回的是X-ETag
 */
public class UserDefined304Interceptor extends ETagCacheInterceptor {
    private static final String TAG = "UserDefined304Interceptor";
    static private final String IF_NONE_MATCH = "X-If-None-Match";


    @Override
    public String getEtagKey() {
        return "X-ETag";
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        HTTPRequestHeaders headers = request.getHeaders();
        // A request with no header object gets a new one so the ETag can be attached.
        if (headers == null) {
            headers = new HTTPRequestHeaders();
            request.setHeaders(headers);
        }
        // An X-If-None-Match already set by the caller is kept, and the cache is not read.
        if (headers.get(IF_NONE_MATCH) != null) return;
        if (request.getUrl() == null) return;
        long st = System.currentTimeMillis();
        String eTag = cacher.readETagFromCache(request.getUrl().toString());
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - st));
        // With no cached ETag the header is left out and the request goes out unconditional.
        if (!TextUtils.isEmpty(eTag)) {
            headers.addHeader(IF_NONE_MATCH, eTag);
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPRequest srcRequest, HTTPResponse response) {
        if (request.getUrl() == null) return;
        //非200，直接忽略
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            return;
        }
        String url = request.getUrl().toString();
        //X-Status 为空，按照200处理
        String xStatus = new HTTPResponseLowerCaseHeaders(response.getHeaders()).getHeaderWithLowerCaseKey("X-Status");
        if (TextUtils.isEmpty(xStatus)) {
            interceptHttpOk(response, url);
            return;
        }
        //X-Status 为0时忽略
        final int code = com.garbelix.util.safelang.Integer.parseIntSafety(xStatus);
        if (code == 0) return;
        //处理304
        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            interceptHttpNotModified(response, url);
        }

    }

    @Override
    public void interceptException(HTTPRequest request, HTTPRequest srcRequest, HTTPException error) {

    }


}
