/*
 * Base for request bodies: holds a content type, defaulting to form URL encoding, that
 * HTTPConnectionImpl copies into the Content-Type header, and leaves length and streaming into the
 * connection's output stream to subclasses.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.OutputStream;

/**
 * HTTPRequestBody
 * @desc 请求BODY对象
 */
public abstract class HTTPRequestBody {

    /** 默认按表单提交 */
    private String contentType = "application/x-www-form-urlencoded";

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public abstract long length();

    /**
     * 把BODY写入请求的输出流
     */
    public abstract void readBytes(OutputStream outputStream, HTTPRequestWriteListener writeListener) throws Exception;
}
