/*
 * Applies ETag caching against a server that reports "not modified" through an X-Status header on
 * a 200 response. Each outgoing request gets the cached ETag for its URL as X-If-None-Match,
 * unless the caller already set one. Each incoming 200 response is sent to ETagCacheInterceptor's
 * ok or not-modified handling depending on X-Status, and X-ETag is the stored tag.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.util.LogUtils;

/**
 * ETag caching where "not modified" is signalled by an X-Status header on a 200 response,
 * using X-ETag and X-If-None-Match.
 */
public class UserDefined304Interceptor extends ETagCacheInterceptor {

    private static final String TAG = "UserDefined304Interceptor";

    private static final String IF_NONE_MATCH = "X-If-None-Match";

    @Override
    public void interceptRequest(HTTPRequest request) {
        HTTPRequestHeaders headers = request.getHeaders();
        if (headers == null) {
            headers = new HTTPRequestHeaders();
            request.setHeaders(headers);
        }
        // A caller-supplied X-If-None-Match takes precedence, and the cache is not read at all.
        if (headers.get(IF_NONE_MATCH) != null) {
            return;
        }
        if (request.getUrl() == null) {
            return;
        }

        long startGetEtag = System.currentTimeMillis();
        String eTagRead = cacher.readETagFromCache(request.getUrl().toString());
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - startGetEtag));
        // With no cached ETag nothing is added, so the request is sent without a validator.
        if (!TextUtils.isEmpty(eTagRead)) {
            headers.addHeader(IF_NONE_MATCH, eTagRead);
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        if (request.getUrl() == null) {
            return;
        }

        // Any non-200 code is skipped, including a plain 304, because the not-modified signal
        // travels in X-Status.
        if (response.getCode() != 200) {
            return;
        }

        String requestUrl = request.getUrl().toString();
        String requestStatus = null;
        HTTPResponseLowerCaseHeaders responseHeaders = new HTTPResponseLowerCaseHeaders(response.getHeaders());
        requestStatus = responseHeaders.getHeaderWithLowerCaseKey("X-Status");

        // With no X-Status header, the response is handled as a normal OK response.
        if (TextUtils.isEmpty(requestStatus)) {
            interceptHttpOk(response, requestUrl);
            return;
        }

        int code = com.syvitia.util.safelang.Integer.parseIntSafety(requestStatus);
        // A result of 0 ends handling. "304" goes to the not-modified path, and any other value,
        // such as "200", is ignored, so that response is not passed to the cache handling.
        if (code == 0) {
            return;
        }
        switch (code) {
            case 304:
                interceptHttpNotModified(response, requestUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }

    @Override
    String getEtagKey() {
        return "X-ETag";
    }
}
