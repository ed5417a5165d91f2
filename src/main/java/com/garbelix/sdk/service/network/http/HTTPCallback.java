/*
 * At most one of these is called per enqueued call, chosen by HTTPCallImpl.TaskEndRunnable on the
 * call's Handler thread.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * HTTPCallback
 * The callback for request operation.
 */
public interface HTTPCallback {
    void onResponse(HTTPRequest request, HTTPResponse response);
    void onConnectionError(HTTPRequest request, HTTPException exception);
}
