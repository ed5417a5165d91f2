package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * HTTPCall 应用层请求对象
 */
public interface HTTPCall {
    /**
     * Cancel the request.
     *
     * @param mayInterruptIfRunning
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * Enqueue the request.
     *
     * @param callback -The request's callback.
     */
    void enqueue(HTTPCallback callback);

    /**
     * Send request sync.
     *
     * @return HTTPResponse - The response.
     * @throws HTTPException - The exception.
     */
    HTTPResponse execute() throws HTTPException;
}
