/*
 * Receives a request's outcome as code, message and data, and turns failures into the same
 * onResult call.
 */
package com.syvitia.android.core.net;

import internal.support.net.callback.handler.ApiResultHandler;

/**
 * 请求结果回调: resultCode 1 为成功
 */
public abstract class ApiCallBack<T> {
    private final ApiResultHandler handler;

    public ApiCallBack(ApiResultHandler handler) {
        this.handler = handler;
    }

    public abstract void onResult(int resultCode, String resultMsg, T data);

    /**
     * The handler derives the code and message from the throwable; data is always null here.
     */
    public void onError(Throwable e) {
        onResult(handler.getErrorCode(e), handler.getErrorMessage(e), null);
    }
}
