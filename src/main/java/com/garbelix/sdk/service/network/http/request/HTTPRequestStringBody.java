/*
 * Request body holding one string, which it writes as UTF-8 bytes; it can be made from raw text,
 * by copying another string body, or from a map turned into form-style key=value pairs joined by
 * '&'.
 */
package com.garbelix.sdk.service.network.http.request;

import com.garbelix.util.LogUtils;
import com.garbelix.util.URLEncoder;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class HTTPRequestStringBody extends HTTPRequestBody {

    private static final String TAG = "HTTPRequestStringBody";

    private String content;

    public HTTPRequestStringBody(String content) {
        this.content = content;
    }

    public HTTPRequestStringBody(HTTPRequestStringBody stringBody) {
        this.content = stringBody.content;
    }

    /**
     * Keys are written as given and values are URL-encoded; entries with a null value are logged
     * and skipped. A null or empty map leaves content null, so length is 0 and readBytes writes
     * nothing.
     */
    public HTTPRequestStringBody(Map<String, String> data) {
        if (data != null && data.size() != 0) {
            Set<String> keys = data.keySet();
            StringBuilder dataStr = new StringBuilder("");
            for (String key : keys) {
                String value = data.get(key);
                if (value == null) {
                    LogUtils.w(TAG, "param {" + key + "} is null,make sure param is valid!");
                } else {
                    String dstValue = URLEncoder.encode(value);
                    dataStr.append(key)
                            .append("=")
                            .append(dstValue)
                            .append("&");
                }
            }
            if (dataStr.length() > 0) {
                dataStr.deleteCharAt(dataStr.length() - 1);
            }
            this.content = dataStr.toString();
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public long length() {
        // Counts UTF-8 bytes, matching what readBytes writes.
        if (content == null) {
            return 0;
        }
        try {
            // For example, 'é' is one char but two UTF-8 bytes, so this returns 2 where
            // content.length() would return 1.
            return content.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("", "", e);
            // Fallback counts chars, which equals the byte count only for ASCII text.
            return content.length();
        }
    }


    @Override
    public void readBytes(OutputStream outputStream, HTTPRequestWriteListener writeListener) throws Exception {
        // The write listener is not used; a null or empty string writes nothing.
        if (content == null || "".equals(content)) {
            return;
        }

        try {
            outputStream.write(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("", "", e);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }
}
