/*
 * In-memory response body holding raw bytes and decoded text; getString returns whatever text was
 * last set or decoded.
 */
package com.garbelix.sdk.service.network.http.response;

import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;

public class HTTPResponseStringBody extends HTTPResponseBody {
    public final static String TAG = "HTTPResponseStringBody";

    private String bodyString = "";
    private byte[] bodyBytes = null;

    public HTTPResponseStringBody() {
        super();
    }

    @Override
    public String getString() {
        return bodyString;
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    /**
     * Decodes the bytes as UTF-8 and stores the result as the text; with null or empty bytes, the
     * current text is returned unchanged. Call this before getString when only bytes were set.
     */
    public String parseString() {
        if (bodyBytes == null || bodyBytes.length == 0) {
            return bodyString;
        }
        try {
            bodyString = new String(bodyBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
        }
        return bodyString;
    }
}
