/*
 * Base type for a response body: subclasses supply the text, and bodies backed by a live stream
 * also expose and release that stream.
 */
package com.garbelix.sdk.service.network.http.response;

import java.io.IOException;
import java.io.InputStream;

/**
 * 响应内容
 */
public abstract class HTTPResponseBody {

    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 响应内容文本
     */
    public abstract String getString();

    /**
     * 流形式的响应，只有流响应才有
     */
    public InputStream byteStream() {
        // Default for in-memory bodies, so callers must check for null before reading.
        return null;
    }

    /**
     * Does nothing here, so it can be called on any body type.
     */
    public void closeStream() throws IOException {
    }
}
