package com.garbelix.sdk.utils.common.webview.core.api;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;

/**
 * Handles one method the page calls; it replies through the callback, now or later.
 */
public interface GPCJavaScriptHandler {
    /**
     * A handler may keep the callback and call it after handle has returned.
     */
    void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);
}
