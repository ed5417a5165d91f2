/*
 * Holds one HTTP request (method, current URL, headers, body, config and listeners) as a mutable
 * object that is made through its nested Builder and then changed in place. Builder gathers string
 * and map inputs. build parses the URL, records it as the first entry of the URL history, adds the
 * header pairs and keeps the default config when none is given. Afterwards, appendQuery merges
 * extra pairs into the current query, and changeUrl moves the request to another scheme, host and
 * port while keeping its path and query. newBuilder turns an existing request back into a Builder
 * for copying.
 */
package com.garbelix.sdk.service.network.http.request;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;
import com.garbelix.util.URLEncoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {

    private static final String TAG = "HTTPRequest";

    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    public static final String PATCH = "PATCH";

    /**
     * Current target, replaced in place by appendQuery and changeUrl; null if build could not
     * parse the builder's string.
     */
    private URL url;
    private String method;

    /**
     * Read only by enableDoOutput, and only when the method is GET.
     */
    private boolean enableDoOutput;
    /**
     * History of URLs this request has used, appended by recordCurrentUrl; build adds the first
     * entry.
     */
    private List<URL> urls = new ArrayList<>();
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestConfig httpRequestConfig;
    private HTTPRequestWriteListener writeListener;
    private HTTPRequestBody body;

    private HTTPRequest processedRequest;

    public HTTPRequest() {
        httpRequestConfig = new HTTPRequestConfig();
    }

    /**
     * Joins pairs as key=value separated by '&' and drops the trailing '&'. Values are written as
     * given, with no encoding, and a null or empty map yields an empty string.
     */
    private String mapQuery(Map<String, String> query) {
        StringBuilder builder = new StringBuilder("");
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append(key).append("=").append(value).append("&");
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Splits a raw query into a HashMap, so the original order of pairs is lost and a repeated key
     * keeps its last value. Only pieces that split on '=' into exactly two parts are kept: 'a=1'
     * is stored, while 'flag', 'a=' and 'a=b=c' are skipped.
     */
    private Map<String, String> queryMap(String query) {
        Map<String, String> queryMap = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            String[] params = query.split("&");
            if (params != null) {
                for (String param : params) {
                    String[] keyValue = param.split("=");
                    if (2 == keyValue.length) {
                        String key = keyValue[0];
                        String value = keyValue[1];
                        LogUtils.d(TAG, "key:" + key + ",value:" + value);
                        queryMap.put(key, value);
                    }
                }
            }
        }
        return queryMap;
    }

    //override url query :if key exists
    public void appendQuery(Map<String, String> query,boolean override) {
        // Any exception, including one from a null url or a rebuilt string that does not parse, is
        // swallowed and leaves url as it was.
        try {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String path = url.getPath();
            Map<String, String> dstQueryMap = queryMap(url.getQuery());
            // A null or empty query leaves url untouched, so its existing pairs keep their order.
            if (query != null && query.size() > 0) {
                Set<String> keySet = query.keySet();
                for (String key : keySet) {
                    if (override) {
                        dstQueryMap.remove(key);
                    }
                    dstQueryMap.put(key, query.get(key));
                }
                // The merged map is written without encoding, so new values must already be
                // query-safe; existing values carry over in the encoded form that getQuery
                // returns.
                String queryString = mapQuery(dstQueryMap);
                // The URL is rebuilt from protocol, host, port and path only, so any user info or
                // fragment in the old URL is dropped; port -1 means none was given and is omitted.
                url = new URL(protocol + "://" + host + (url.getPort() != -1 ? ":" + url.getPort() : "") + path + "?" + queryString);
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    public void changeUrl(String newUrl) {
        if (TextUtils.isEmpty(newUrl)) {
            return;
        }

        try {
            URL tempUrl = new URL(newUrl);
            // The new URL's path wins unless it is empty or just '/'. For example, a current path
            // '/v1/x' with query 'k=1', changed to host h2 on port 8443 with no path, becomes
            // h2:8443/v1/x?k=1 under the new scheme.
            String path = (TextUtils.isEmpty(tempUrl.getPath()) || TextUtils.equals(tempUrl.getPath(), "/")) ? url.getPath() : tempUrl.getPath();
            int port = tempUrl.getPort();
            String baseUrl = tempUrl.getProtocol() + "://" + tempUrl.getHost();
            if (port != -1) {
                baseUrl += ":" + port;
            }
            // The query always comes from the current URL; any query in newUrl is discarded.
            String query = url.getQuery();
            // With no current query no "?" is appended.
            url = new URL(baseUrl + path + (query != null ? "?" + query : ""));
        } catch (Exception ex) {
            // On any failure, such as a malformed newUrl or a null current url, the error is
            // logged and url stays unchanged.
            LogUtils.e(TAG,"ChangeUrl",ex);
        }
    }

    public boolean enableDoOutput() {
        // Only GET consults the stored flag; every other method, and a null method, reports true.
        return TextUtils.equals(GET, this.method) ? enableDoOutput : true;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public String getMethod() {
        return method;
    }

    public String getPathWithParams() {
        return url.getPath() + "?" + url.getQuery();
    }

    public HTTPRequest getProcessedRequest() {
        return processedRequest;
    }

    public List<URL> getRecordedUrls() {
        return urls;
    }

    public URL getUrl() {
        return url;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return writeListener;
    }


    public Builder newBuilder() {
        return new Builder(this);
    }


    /**
     * Adds the URL as it is now, which may be null. URL objects are immutable, so a later
     * appendQuery or changeUrl replaces url and leaves the entries already recorded as they were.
     */
    public void recordCurrentUrl() {
        urls.add(this.url);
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
        // A null config is ignored, so the default made by the constructor stays in place; build
        // relies on this when no config was set.
        if (httpRequestConfig == null)
            return;
        this.httpRequestConfig = httpRequestConfig;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProcessedRequest(HTTPRequest processedRequest) {
        this.processedRequest = processedRequest;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setWriteListener(HTTPRequestWriteListener writeListener) {
        this.writeListener = writeListener;
    }

    /**
     * Gathers plain strings and maps; nothing is checked or parsed until build.
     */
    public static class Builder {
        private String url;
        private String method;

        private Map<String, String> headers;
        private HTTPRequestBody body;
        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestConfig httpRequestConfig;
        private HTTPRequestWriteListener writeListener;

        private boolean enableDoOutput;

        public Builder() {
        }

        /**
         * Headers pass through a new HTTPRequestHeaders built from the source, and the config
         * through its own newBuilder().build(); body, headers delegate and write listener are
         * taken by reference.
         */
        public Builder(HTTPRequest request) {
            if (request.getUrl() != null) {
                url = request.getUrl().toString();
            }
            this.method = request.getMethod();

            this.headers = new HTTPRequestHeaders(request.headers).getHeaders();
            this.headersDelegate = request.headersDelegate;
            this.writeListener = request.writeListener;

            if (request.httpRequestConfig != null) {
                httpRequestConfig = request.httpRequestConfig.newBuilder().build();
            }

            if (request.body != null) {
                this.body = request.body;
            }
        }

        /**
         * Appends URL-encoded values with keys as given, joining with '&' when the URL already
         * contains '?' and with '?' otherwise. A null or empty map returns url unchanged; for
         * example '/a?x=1' with {y: v} becomes '/a?x=1&y=' followed by the encoded v.
         */
        public static String urlAppendQuery(String url, Map<String, String> query) {
            if (query == null) {
                return url;
            }

            Set<String> keys = query.keySet();
            StringBuilder queryStr = new StringBuilder("");
            for (String key : keys) {
                queryStr
                        .append(key)
                        .append("=")
                        .append(URLEncoder.encode(query.get(key)))
                        .append("&");
            }
            if (queryStr.length() > 0) {
                // Removes the trailing '&' left by the loop.
                queryStr.deleteCharAt(queryStr.length() - 1);
                if (url.contains("?")) {
                    url = url + "&" + queryStr;
                } else {
                    url = url + "?" + queryStr;
                }
            }

            return url;
        }

        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }

        public HTTPRequest build() {
            HTTPRequest request = new HTTPRequest();
            try {
                // A malformed or null URL string is logged and leaves request.url null, with
                // nothing recorded in the history.
                request.url = new URL(url);
                request.recordCurrentUrl();
            } catch (MalformedURLException e) {
                LogUtils.e("", "", e);
            }
            request.method = method;

            request.enableDoOutput = enableDoOutput;

            request.headers.addHeaders(headers);
            request.headersDelegate = headersDelegate;
            // Goes through the setter so that a null config keeps the constructor's default.
            request.setHttpRequestConfig(httpRequestConfig);
            request.writeListener = writeListener;
            request.body = body;
            return request;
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

        public Builder requestConfig(HTTPRequestConfig httpRequestConfig) {
            this.httpRequestConfig = httpRequestConfig;
            return this;
        }

        public Builder setEnableDoOutput(Boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder url(String url, Map<String, String> query) {
            // The query is merged into the string here, so a later url(String) call replaces it
            // along with the rest of the URL.
            this.url = urlAppendQuery(url, query);
            return this;
        }

        public Builder writeListener(HTTPRequestWriteListener writeListener) {
            this.writeListener = writeListener;
            return this;
        }
    }
}
