/*
 * Runs an ETag cache over custom headers: the stored tag is sent as X-If-None-Match and the new
 * tag is read from X-ETag. A "not modified" answer arrives as HTTP 200 with an X-Status header of
 * 304 rather than as a real 304. On a 200 response with no X-Status, the base class treats the
 * data as fresh and stores it. An X-Status of 304 makes the base class supply the cached content
 * for the same URL key, and any other status leaves the response as it came.
 */
package com.garbelix.operations.migrate.service.interceptors;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseLowerCaseHeaders;
import android.util.Log;
import com.garbelix.ops.ETagCacheInterceptor;

import java.net.HttpURLConnection;

public class UserDefined304Interceptor extends ETagCacheInterceptor {
    private static final String TAG = "UserDefined304Interceptor";

    private static final String IF_NONE_MATCH = "X-If-None-Match";

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
    }

    @Override
    public String getEtagKey() {
        return "X-ETag";
    }

    @Override
    public void interceptRequest(HTTPRequest httpRequest) {
        HTTPRequestHeaders headers = httpRequest.getHeaders();
        // A header set is created when none exists, so a tag can still be attached.
        if (headers == null) {
            headers = new HTTPRequestHeaders();
            httpRequest.setHeaders(headers);
        }

        // If the caller already set a tag, that tag is kept and the cache is not read.
        if (headers.get(IF_NONE_MATCH) != null) return;
        if (httpRequest.getUrl() == null) return;

        //read cache, prepare for etag
        long start = System.currentTimeMillis();
        String etag = cacher.readETagFromCache(httpRequest.getUrl().toString());
        Log.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - start));
        // Only a non-empty cached tag is sent; with no tag the request goes out as a normal fetch.
        if (!TextUtils.isEmpty(etag)) headers.addHeader(IF_NONE_MATCH, etag);
    }

    @Override
    public void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
        // if request url null, we cannot compute the cache key. so it will return immediately.
        if (httpRequest.getUrl() == null) return;

        int httpCode = httpResponse.getCode();
        // Real HTTP 304 and error codes are ignored here, because only a 200 carries the custom
        // status.
        if (httpCode != HttpURLConnection.HTTP_OK) return;

        String cacheKey = httpRequest.getUrl().toString();

        HTTPResponseLowerCaseHeaders responseHeaders = new HTTPResponseLowerCaseHeaders(httpResponse.getHeaders());
        String status = responseHeaders.getHeaderWithLowerCaseKey("X-Status");
        if (TextUtils.isEmpty(status)) {
            // 200, default
            interceptHttpOk(httpResponse, cacheKey);
            return;
        }

        int httpStatus = com.garbelix.operations.migrate.utils.safelang.Integer.parseIntSafety(status);
        // A parsed status of 0 returns early, and any nonzero value other than 304 falls through
        // the switch doing nothing.
        if(httpStatus == 0) return;
        switch (httpStatus) {
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                // 304, directly read the cached data, and write back to response
                interceptHttpNotModified(httpResponse, cacheKey);
                break;
        }
    }
}
