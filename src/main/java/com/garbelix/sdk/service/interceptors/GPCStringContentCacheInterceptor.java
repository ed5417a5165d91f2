/*
 * Adds conditional-request caching for requests that carry the STRING_CONTENT_CACHE_ENABLE marker
 * header, which the public HEADERS map holds for callers to add. Before sending, it looks up the
 * ETag stored under the request's path-with-params, puts it in If-None-Match and removes the
 * marker from the outgoing headers. On a response, when the marker is present on the request it
 * receives, a 200 goes to the inherited interceptHttpOk and a 304 to interceptHttpNotModified,
 * both keyed by the same path string. Other codes and exceptions are ignored.
 */
package com.garbelix.sdk.service.interceptors;

import android.text.TextUtils;

import com.garbelix.sdk.core.ETagCacheInterceptor;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.util.LogUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 同UserDefined304Interceptor的作用机制
 * 只有请求头中包含STRING_CONTENT_CACHE_ENABLE时，Interceptor才会生效
 * 请求时把缓存的ETag放到If-None-Match中，并移除STRING_CONTENT_CACHE_ENABLE；响应200时交给interceptHttpOk处理，响应304时交给interceptHttpNotModified处理
 */
public class GPCStringContentCacheInterceptor extends ETagCacheInterceptor {
    private static final String TAG = "StringContentCacheInterceptor";
    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";

    /**
     * Holds only the marker entry with the value "true"; adding these entries to a request opts it
     * in.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();

    static {
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, String.valueOf(true));
    }

    /**
     * Only the key's presence is checked and its value is never read, so any value enables
     * caching; a null header map counts as disabled.
     */
    private boolean isEnable(HTTPRequest request) {
        Map<String, String> headers = request.getHeaders().getHeaders();
        return headers != null && headers.containsKey(STRING_CONTENT_CACHE_ENABLE);
    }

    @Override
    public String getEtagKey() {
        return "ETag";
    }


    @Override
    public void interceptRequest(HTTPRequest request) {
        if (!isEnable(request)) return;
        long st = System.currentTimeMillis();
        // The path with query params is the cache key; interceptResponse builds the same string,
        // so both sides must use it for an entry to match.
        String etag = cacher.readETagFromCache(request.getPathWithParams());
        LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - st));
        HTTPRequestHeaders headers = request.getHeaders();
        headers.addHeader("If-None-Match", etag);
        // The marker is removed only after If-None-Match is added, so the internal flag does not
        // go out with the request.
        headers.getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
    }


    @Override
    public void interceptResponse(HTTPRequest request, HTTPRequest originRequest, HTTPResponse response) {
        if (!isEnable(request)) return;
        String url = request.getPathWithParams();
        // Without a path there is no cache key, so the response is left alone.
        if (TextUtils.isEmpty(url)) return;
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                interceptHttpOk(response, url);
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                interceptHttpNotModified(response, url);
                break;
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPRequest originRequest, HTTPException exception) {

    }
}
