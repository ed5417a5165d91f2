/*
 * Base for interceptors that revalidate responses with ETags. Its one piece of state is the
 * cacher: interceptHttpOk writes a response's body, content type and ETag into it under the URL,
 * and interceptHttpNotModified reads those back into an empty response. Subclasses supply only the
 * header name.
 */
package com.garbelix.sdk.core;

import android.text.TextUtils;

import com.garbelix.sdk.service.helper.HttpReponseCacher;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.network.http.response.HTTPResponseStringBody;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

/**
 * ETag缓存拦截器基类：响应200时按请求缓存响应内容和ETag，响应"未修改"时把缓存的内容放回响应中
 */
public abstract class ETagCacheInterceptor implements HTTPInterceptor {
    private static final String TAG = "ETagCacheInterceptor";

    /**
     * Created when the instance is constructed, and createCacher builds a new cacher on each call,
     * so each interceptor holds its own cacher object.
     */
    protected HttpReponseCacher cacher = createCacher();

    public static HttpReponseCacher createCacher() {
        return new HttpReponseCacher(ModulesManager.pathModule().getHttpResponsCachePath());
    }

    /**
     * 响应头中ETag的名字
     */
    public abstract String getEtagKey();

    /**
     * 有ETag和响应内容时才缓存
     */
    protected void interceptHttpOk(HTTPResponse response, String url) {
        String eTag = new HTTPResponseLowerCaseHeaders(response.getHeaders()).getHeaderWithLowerCaseKey(getEtagKey());
        HTTPResponseBody body = response.getBody();
        if (TextUtils.isEmpty(eTag) || body == null) {
            LogUtils.d(TAG, "no etag or body, not cached:" + url);
            return;
        }
        cacher.cacheHttpResponse(url, eTag, body.getString(), body.getContentType());
    }

    /**
     * 未修改时响应没有内容，用缓存的内容代替
     */
    protected void interceptHttpNotModified(HTTPResponse response, String url) {
        HTTPResponseStringBody body = new HTTPResponseStringBody();
        // The lookup uses the url string alone, so it must match the url that was passed when the
        // response was cached.
        body.setBodyString(cacher.readResponseFromCache(url));
        body.setContentType(cacher.readResponseTypeFromCache(url));
        response.setBody(body);
    }
}
