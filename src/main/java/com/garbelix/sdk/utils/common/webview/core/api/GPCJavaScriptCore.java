package com.garbelix.sdk.utils.common.webview.core.api;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;

import java.util.Map;

/**
 * Routes the page's calls to the handlers of the registered bridges and tells the page which
 * bridges (and versions) there are.
 */
public interface GPCJavaScriptCore {
    /**
     * The callback receives the handler's reply, which the web bridge passes to sendToJs.
     */
    void call(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);

    Map<String, String> getJavaScriptBridgeVersion();

    /**
     * These three give the same bridge versions, shaped for a request header, a query string and
     * the user agent.
     */
    Map<String, String> getJavaScriptBridgeVersionInHeader();

    String getJavaScriptBridgeVersionInQueries();

    String getJavaScriptBridgeVersionInUserAgent();

    void registerJavaScriptBridge(GPCJavaScriptBridge bridge);

    void removeAllJavaScriptBridge();

    void removeJavaScriptBridge(GPCJavaScriptBridge bridge);
}
