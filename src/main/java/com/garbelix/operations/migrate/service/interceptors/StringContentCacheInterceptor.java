/*
 * Adds ETag caching only to requests that carry the STRING_CONTENT_CACHE_ENABLE marker header,
 * such as requests given the HEADERS map. Before sending, it reads the stored tag for the
 * request's full URL, sends it as If-None-Match and strips the marker. On the response, a 200 or a
 * 304 goes to the matching base-class handler, keyed by the same URL string. Other status codes
 * pass through unchanged.
 */
package com.garbelix.operations.migrate.service.interceptors;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import android.util.Log;
import com.garbelix.ops.ETagCacheInterceptor;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class StringContentCacheInterceptor extends ETagCacheInterceptor {

    private static final String TAG = "StringContentCacheInterceptor";

    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";

    /**
     * Callers merge this map into a request's headers to opt that request in. Only the key's
     * presence is checked, not its "true" value.
     */
    public static final Map<String, String> HEADERS;

    static {
        HEADERS = new HashMap<>();
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
    }

    private boolean isEnable(HTTPRequest httpRequest) {
        Map<String, String> headers = httpRequest.getHeaders().getHeaders();
        return headers != null && headers.containsKey(STRING_CONTENT_CACHE_ENABLE);
    }

    @Override
    public String getEtagKey() {
        return "ETag";
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {
    }

    @Override
    public void interceptRequest(HTTPRequest httpRequest) {
        // Requests without the marker are left alone, so caching here is strictly opt-in.
        if (!isEnable(httpRequest)) return;
        //read cache, prepare for etag
        long start = System.currentTimeMillis();
        String etag = cacher.readETagFromCache(httpRequest.getUrl().toString());
        Log.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - start));
        httpRequest.getHeaders().addHeader("If-None-Match", etag);
        httpRequest.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
    }

    @Override
    public void interceptResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
        if (!isEnable(httpRequest)) return;
        // if request url null, we cannot compute the cache key. so it will return immediately.
        if (httpRequest.getUrl() == null) return;
        // The cache key is the whole URL including its query, so the same path with different
        // query values is cached under separate keys.
        String cacheKey = httpRequest.getUrl().toString();

        int httpCode = httpResponse.getCode();
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                // 200, cache data, and etag
                interceptHttpOk(httpResponse, cacheKey);
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                // 304, directly read the cached data, and write back to response
                interceptHttpNotModified(httpResponse, cacheKey);
                break;
        }
    }
}
