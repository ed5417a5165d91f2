/*
 * Builds a snapshot of a response's headers keyed in lower case, so lookups need not match the
 * server's spelling. The constructor copies both the multi-valued and the joined maps once,
 * lower-casing each key with Locale.US and keeping a null key as is. Entries added to the source
 * maps later are not seen.
 */
package com.garbelix.sdk.service.network.http.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 将所有节点key转为小写
 */
public class HTTPResponseLowerCaseHeaders {

    private HTTPResponseHeaders httpResponseHeaders;
    private Map<String, List<String>> originalHeaders = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(HTTPResponseHeaders httpResponseHeaders) {
        this.httpResponseHeaders = httpResponseHeaders;
        if(httpResponseHeaders.getOriginalHeaders() != null) {
            for(String key:httpResponseHeaders.getOriginalHeaders().keySet()) {
                if(key == null) {
                    originalHeaders.put(key, httpResponseHeaders.getOriginalHeaders().get(key));
                } else {
                    // Locale.US keeps the case mapping the same on every device; for example, a
                    // Turkish locale would lower-case "I" to a dotless i. If two keys differ only
                    // in case, such as Content-Type and content-type, the one iterated last wins,
                    // and HashMap iteration order is unspecified.
                    originalHeaders.put(key.toLowerCase(Locale.US), httpResponseHeaders.getOriginalHeaders().get(key));
                }
            }
        }
        if(httpResponseHeaders.getHeaders() != null) {
            for(String key:httpResponseHeaders.getHeaders().keySet()) {
                if(key == null) {
                    headers.put(key, httpResponseHeaders.getHeaders().get(key));
                } else {
                    headers.put(key.toLowerCase(Locale.US), httpResponseHeaders.getHeaders().get(key));
                }
            }
        }
    }

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Tries the key as given, then its lower-case form when the first lookup returns null or an
     * empty string; for example, "Content-Type" misses and then finds "content-type". Pass a
     * non-null key.
     */
    public String getHeaderWithLowerCaseKey(String lowerCaseKey) {
        String header = headers.get(lowerCaseKey);
        if(TextUtils.isEmpty(header)) {
            header = headers.get(lowerCaseKey.toLowerCase(Locale.US));
        }
        return header;
    }

    /**
     * Same two-step lookup on the multi-valued map, where an empty list also counts as a miss; the
     * result is null if neither form is present.
     */
    public List<String> getHeadersWithLowerCaseKey(String lowerCaseKey) {
        List<String> header = originalHeaders.get(lowerCaseKey);
        if(header == null || header.size() == 0) {
            header = originalHeaders.get(lowerCaseKey.toLowerCase(Locale.US));
        }
        return header;
    }

    @Override
    public String toString() {
        return "HTTPResponseLowerCaseHeaders{" +
                "originalHeaders=" + originalHeaders +
                '}';
    }
}
