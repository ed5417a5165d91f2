package com.garbelix.sdk.utils.common.webview.core.api;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptResponser;

/**
 * Takes a handler's reply to the page.
 */
public interface GPCJavaScriptHandlerCallback {
    /**
     * A reply may arrive long after the call, as with GPCBlockingResponser.
     */
    void onResponse(GPCJavaScriptResponser response);
}
