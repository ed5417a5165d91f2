/*
 * Keeps response headers in two forms: a raw map from each name to all its values, and a flat map
 * from name to a single comma-joined value. parseHeaderFileds rebuilds the flat map from the raw
 * one.
 */
package com.garbelix.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 响应头: 原始的多值头，以及每个头合并为一个值的形式
 */
public class HTTPResponseHeaders {

    private Map<String, List<String>> originalHeaders = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * 把原始头的多个值用","合并，例如 Set-Cookie: [a, b] 得到 "a,b"
     */
    public void parseHeaderFileds() {
        // Replacing the map instead of clearing it drops stale entries and detaches any map given
        // to setHeaders; call this after setOriginalHeaders, because the flat map is not updated
        // on its own.
        headers = new HashMap<>();
        if (originalHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
            List<String> values = entry.getValue();
            // A null value list stays null, and an empty list joins to an empty string; keys are
            // kept exactly as given, including a null key.
            headers.put(entry.getKey(), values == null ? null : android.text.TextUtils.join(",", values));
        }
    }

    @Override
    public String toString() {
        return "HTTPResponseHeaders{" + originalHeaders + "}";
    }
}
