/*
 * Holds one response's status code, body and headers, as filled in through the setters; headers
 * start as an empty object rather than null.
 */
package com.garbelix.sdk.service.network.http.response;

/**
 * 响应报文
 */
public class HTTPResponse {
	
	// http状态码
	private int code;

    // 响应内容
	private HTTPResponseBody body;

    // 响应头
	private HTTPResponseHeaders headers = new HTTPResponseHeaders();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public HTTPResponseBody getBody() {
        return body;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }

    public HTTPResponseHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPResponseHeaders headers) {
        this.headers = headers;
    }

    /**
     * Any 2xx code and 304 Not Modified count as success; for example 204 and 304 give true, while
     * 301 and 404 give false.
     */
    public boolean isSuccess() {
        return (this.code >= 200 && this.code < 300) || this.code == 304;
    }
}
