package com.syvitia.sdk.service.network.http.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 响应头
 */
public class HTTPResponseHeaders {

    /** Header fields as the connection gives them: several values per name, the status line under a null name. */
    private Map<String, List<String>> originalHeaders;

    /** One value per name, filled by parseHeaderFileds. */
    private Map<String, String> headers = new HashMap<>();

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    /**
     * Fills the single-value map from the original fields; a name with several values gets them
     * joined with ",", as HTTP allows for repeated fields.
     */
    public void parseHeaderFileds() {
        // A fresh map on each call, so values from an earlier call do not linger, and null
        // original fields leave it empty.
        headers = new HashMap<>();
        if (originalHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
            List<String> values = entry.getValue();
            // For example, Set-Cookie ["a=1", "b=2"] becomes "a=1,b=2". The null key of the status
            // line is kept, since HashMap allows it.
            headers.put(entry.getKey(), values == null ? null : TextUtils.join(",", values));
        }
    }

    /**
     * Empty until parseHeaderFileds runs; setOriginalHeaders alone does not refill it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "HTTPResponseHeaders{" + "originalHeaders=" + originalHeaders + '}';
    }
}
