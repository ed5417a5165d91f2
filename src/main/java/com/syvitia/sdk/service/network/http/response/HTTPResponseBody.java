package com.syvitia.sdk.service.network.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 响应内容
 */
public abstract class HTTPResponseBody {

    private String contentType;

    /**
     * The body as text ("" for bodies that are only read as a stream).
     */
    public abstract String getString();

    /**
     * The body as bytes; by default the UTF-8 bytes of {@link #getString()}.
     */
    public InputStream byteStream() {
        // A null string gives an empty stream rather than an exception.
        String content = getString();
        // The bytes are always UTF-8, whatever the content type says; for example "é" becomes two
        // bytes.
        return new ByteArrayInputStream(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Releases what the body holds; nothing for a body read into memory.
     */
    public void closeStream() throws IOException {
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
