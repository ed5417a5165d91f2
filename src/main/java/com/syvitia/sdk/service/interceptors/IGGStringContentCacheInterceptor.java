/*
 * Applies ETag caching to requests that opt in by carrying the STRING_CONTENT_CACHE_ENABLE header,
 * which can be added from HEADERS. On such a request, the cached ETag for the URL is sent as
 * If-None-Match and the marker header is removed. On the response, a 200 or 304 is handed to the
 * shared handling in ETagCacheInterceptor, keyed by the full URL string, with the standard ETag
 * header as the stored tag.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class IGGStringContentCacheInterceptor extends ETagCacheInterceptor{

    private static final String TAG = "StringContentCacheInterceptor";

    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";
    /**
     * Headers that switch on string content caching for a request.
     */
    public static final Map<String, String> HEADERS = new HashMap<>();
    static {
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
    }


    @Override
    public void interceptRequest(HTTPRequest request) {
        if (isEnable(request)) {
            long startGetEtag = System.currentTimeMillis();
            String eTagRead = cacher.readETagFromCache(request.getUrl().toString());
            LogUtils.d(TAG, "get eTag from cache elapsed time (ms):" + (System.currentTimeMillis() - startGetEtag));
            request.getHeaders().addHeader("If-None-Match", eTagRead);
            // The removal comes after the ETag header is added, so the marker is not sent to the
            // server.
            request.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        if (!isEnable(request)) {
            return;
        }

        if (request.getUrl() == null) {
            return;
        }
        String requestUrl = request.getUrl().toString();
        int httpCode = response.getCode();
        // Other codes, such as 404 or 500, leave the cache untouched.
        switch (httpCode) {
            case 200:
                interceptHttpOk(response, requestUrl);
                break;
            case 304:
                interceptHttpNotModified(response, requestUrl);
                break;
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException e) {

    }


    /**
     * Only the presence of the key counts and its value is ignored, so a marker set to "false"
     * still enables caching.
     */
    private boolean isEnable(HTTPRequest request) {
        boolean status = false;
        Map<String, String> headers = request.getHeaders().getHeaders();
        if (headers != null) {
            status = headers.containsKey(STRING_CONTENT_CACHE_ENABLE);
        }
        return status;
    }


    @Override
    String getEtagKey() {
        return "ETag";
    }

}
