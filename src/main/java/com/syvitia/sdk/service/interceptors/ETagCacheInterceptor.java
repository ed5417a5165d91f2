package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.helper.HttpReponseCacher;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * Base of the ETag caches: a full response is kept with its ETag (in the header named by
 * getEtagKey), and a "not modified" response gets the kept body back.
 */
public abstract class ETagCacheInterceptor implements HTTPInterceptor {

    private static final String TAG = "ETagCacheInterceptor";

    protected HttpReponseCacher cacher;

    public ETagCacheInterceptor() {
        // Every subclass keeps its cache in the same response cache path.
        cacher = new HttpReponseCacher(ModulesManager.pathModule().getHttpResponsCachePath());
    }

    /**
     * Name of the response header that carries the ETag.
     */
    abstract String getEtagKey();

    /**
     * Keeps the body under the request URL; a response without an ETag is not kept.
     */
    protected void interceptHttpOk(HTTPResponse response, String requestUrl) {
        // The header is looked up through the lower-cased view of the response headers.
        String eTag = new HTTPResponseLowerCaseHeaders(response.getHeaders()).getHeaderWithLowerCaseKey(getEtagKey());
        HTTPResponseBody body = response.getBody();
        // When the ETag is empty or the body is missing, the cacher is not called, so any entry
        // already kept for the URL stays.
        if (TextUtils.isEmpty(eTag) || body == null) {
            LogUtils.d(TAG, "no eTag or body, not cached:" + requestUrl);
            return;
        }
        cacher.cacheHttpResponse(requestUrl, eTag, body.getString(), body.getContentType());
    }

    /**
     * Puts the kept body (and its content type) into the response.
     */
    protected void interceptHttpNotModified(HTTPResponse response, String requestUrl) {
        HTTPResponseStringBody body = new HTTPResponseStringBody();
        // Whatever the cacher holds for the URL becomes the body, replacing any body the
        // not-modified response carried.
        body.setBodyString(cacher.readResponseFromCache(requestUrl));
        body.setContentType(cacher.readResponseTypeFromCache(requestUrl));
        response.setBody(body);
        LogUtils.d(TAG, "not modified, body from cache:" + requestUrl);
    }
}
