/*
 * Holds one HTTP call's URL, method, headers, body, config and callbacks, and can edit its URL in
 * place. Builder.build() parses a URL string and copies each builder field into a new request.
 * newBuilder() goes the other way, so a request can be copied and then changed. appendQuery merges
 * extra parameters into the current query, and changeUrl swaps scheme, host and port while keeping
 * the current path and query. Both rebuild the URL from its parts and keep the old URL when that
 * fails.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import android.text.TextUtils;

import android.util.Log;
import com.garbelix.operations.migrate.utils.URLEncoder;
import com.garbelix.util.LogUtils;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {

    private static final String TAG = "HTTPRequest";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";
    public static final String HEAD = "HEAD";

    private URL url;
    private String method;
    /**
     * Starts as an empty header set, so header calls on a new request need no null check;
     * setHeaders can still replace it.
     */
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestBody body;
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestWriteListener writeListener;
    protected String acceptEncoding = "";
    private HTTPRequestConfig httpRequestConfig;
    private boolean enableDoOutput;

    /**
     * The constructor always sets a config, and setHttpRequestConfig ignores null, so
     * getHttpRequestConfig() never returns null.
     */
    public HTTPRequest() {
        this.httpRequestConfig = new HTTPRequestConfig();
    }

    /**
     * Joins the entries as unencoded key=value pairs separated by '&', in the map's iteration
     * order. The trailing '&' is cut: {a=1, b=2} gives "a=1&b=2" or "b=2&a=1", and a null or empty
     * map gives "".
     */
    private String mapQuery(Map<String, String> queryMap) {
        StringBuilder paramsSb = new StringBuilder("");
        if (queryMap != null) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                paramsSb.append(key).append('=').append(value).append('&');
            }
            if (paramsSb.length() > 0) {
                paramsSb.setLength(paramsSb.length() - 1);
            }
        }
        return paramsSb.toString();
    }

    /**
     * Keeps only pieces that split into exactly two parts around '='. String.split drops trailing
     * empty parts, so "a=1&flag&b=2=3&c=" yields just a→1. A repeated key keeps its last value.
     */
    private Map<String, String> queryMap(String query) {
        Map<String, String> queryMap = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            String split[] = query.split("&");
            if (split == null) return queryMap;
            for (String param : split) {
                String parts[] = param.split("=");
                if (parts.length == 2) {
                    String key = parts[0];
                    String value = parts[1];
                    LogUtils.d(TAG, "key:" + key + ",value:" + value);
                    queryMap.put(key, value);
                }
            }
        }
        return queryMap;
    }

    /*
     * Append key-map query
     *
     * @param queryMap queryMap New parameters
     * @param isCover  Whether to overwrite the parameters carried in the get
     */
    public void appendQuery(Map<String, String> queryMap, boolean isCover) {
        try {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            Map<String, String> oldQueryMap = queryMap(query);
            if (queryMap != null && queryMap.size() > 0) {
                for (String key : queryMap.keySet()) {
                    if (isCover) oldQueryMap.remove(key);
                    oldQueryMap.put(key, queryMap.get(key));
                }
                String params = mapQuery(oldQueryMap);
                // URL.getPort() returns -1 when no port was given, and then no ":port" is written
                // back.
                String newUrl = protocol + "://" + host + (url.getPort() != -1 ? ":" + url.getPort() : "") + path + "?" + params;
                this.url = new URL(newUrl);
            }
        } catch (Exception e) {
        }
    }

    public void changeUrl(String newUrlStr) {
        if (TextUtils.isEmpty(newUrlStr)) return;
        try {
            URL newUrl = new URL(newUrlStr);
            String path = TextUtils.isEmpty(newUrl.getPath()) || TextUtils.equals(newUrl.getPath(), "/") ? this.url.getPath() : newUrl.getPath();
            // The current query is appended as is, and a URL with no query gets no "?".
            String query = this.url.getQuery();
            this.url = new URL(newUrl.getProtocol() + "://" + newUrl.getHost() + (newUrl.getPort() != -1 ? ":" + newUrl.getPort() : "") + path + (query != null ? "?" + query : ""));
        } catch (Exception e) {
            LogUtils.e(TAG, "ChangeUrl", e);
        }
    }

    public boolean enableDoOutput() {
        // Output is on for every method other than GET, including a null method. For GET it
        // follows the flag passed through the builder.
        if (TextUtils.equals(this.method, HTTPRequest.GET)) {
            return this.enableDoOutput;
        }
        return true;
    }

    public String getAcceptEncoding() {
        return this.acceptEncoding;
    }

    public HTTPRequestBody getBody() {
        return this.body;
    }

    public HTTPRequestHeaders getHeaders() {
        return this.headers;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return this.headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return this.httpRequestConfig;
    }

    public String getMethod() {
        return this.method;
    }

    public URL getUrl() {
        return this.url;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return this.writeListener;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setAcceptEncoding(String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    public void setHttpRequestConfig(HTTPRequestConfig httpRequestConfig) {
        if (httpRequestConfig == null) return;
        this.httpRequestConfig = httpRequestConfig;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setWriteListener(HTTPRequestWriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public static class Builder {
        private String url;

        private String method;

        private Map<String, String> headers;

        private HTTPRequestHeadersDelegate headersDelegate;

        private HTTPRequestWriteListener writeListener;

        protected String acceptEncoding = "";

        private HTTPRequestConfig httpRequestConfig;

        private HTTPRequestBody body;

        private boolean enableDoOutput;

        public Builder() {
        }

        public static String urlAppendQuery(String originUrl, Map<String, String> params) {
            if (params == null) return originUrl;

            Set<String> keys = params.keySet();
            StringBuilder stringBuilder = new StringBuilder("");
            for (String key : keys) {
                stringBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key))).append("&");
            }

            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                if (originUrl.contains("?")) {
                    originUrl += "&" + stringBuilder;
                } else {
                    originUrl += "?" + stringBuilder;
                }
            }

            return originUrl;
        }

        public Builder acceptEncoding(String acceptEncoding) {
            this.acceptEncoding = acceptEncoding;
            return this;
        }

        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }
        public HTTPRequest build() {
            HTTPRequest request = new HTTPRequest();
            try {
                // A malformed URL string is only logged, so the built request keeps a null url.
                request.url = new URL(this.url);
            } catch (MalformedURLException e) {
                Log.e("", "", e);
            }
            request.method = this.method;
            request.enableDoOutput = this.enableDoOutput;
            // Builder headers are added on top of the default empty header set.
            request.headers.addHeaders(this.headers);
            request.headersDelegate = this.headersDelegate;
            // A builder without requestConfig keeps the default config from the constructor.
            request.setHttpRequestConfig(this.httpRequestConfig);
            request.writeListener = this.writeListener;
            request.acceptEncoding = this.acceptEncoding;
            request.body = this.body;
            return request;
        }

        public Builder setEnableDoOutput(Boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder requestConfig(HTTPRequestConfig requestConfig) {
            this.httpRequestConfig = requestConfig;
            return this;
        }


        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder writeListener(HTTPRequestWriteListener writeListener) {
            this.writeListener = writeListener;
            return this;
        }

        /**
         * Seeds the builder from an existing request. The URL is kept as its string form, and the
         * headers pass through a new HTTPRequestHeaders before their map is taken. The config is
         * rebuilt through its own builder, while body, delegate and listener are taken as the same
         * objects.
         */
        public Builder(HTTPRequest request) {
            if (request.getUrl() != null) {
                this.url = request.getUrl().toString();
            }
            this.method = request.getMethod();
            this.headers = new HTTPRequestHeaders(request.headers).getHeaders();
            this.headersDelegate = request.headersDelegate;
            this.writeListener = request.writeListener;
            this.acceptEncoding = request.acceptEncoding;
            if (request.httpRequestConfig != null) {
                this.httpRequestConfig = request.httpRequestConfig.newBuilder().build();
            }
            if (request.body != null) {
                this.body = request.body;
            }
        }

        public Builder url(String url, Map<String, String> params) {
            // The query is appended at this call, so a later url(String) call replaces both the
            // URL and these params.
            this.url = urlAppendQuery(url, params);
            return this;
        }
    }
}
