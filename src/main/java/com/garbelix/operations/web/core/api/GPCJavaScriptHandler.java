package com.garbelix.operations.web.core.api;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;

/**
 * Found by name in a bridge's register and given each matching page call.
 */
public interface GPCJavaScriptHandler {

    /**
     * Answers through the callback, at once or later; a handler answers each call once.
     */
    void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);
}
