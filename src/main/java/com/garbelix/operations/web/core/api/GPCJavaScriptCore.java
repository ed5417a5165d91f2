package com.garbelix.operations.web.core.api;

import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;

import java.util.Map;

/**
 * Dispatches page calls to the registered bridges and reports their versions to the page.
 */
public interface GPCJavaScriptCore {

    /**
     * The answer arrives through the callback, at once or later, as with GPCJavaScriptHandler.
     */
    void call(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback);

    /**
     * Bridge name to version.
     */
    Map<String, String> getJavaScriptBridgeVersion();

    /**
     * The versions as the "x_gpc_jsbridge" request header.
     */
    Map<String, String> getJavaScriptBridgeVersionInHeader();

    /**
     * The versions as an "x_gpc_jsbridge=..." query.
     */
    String getJavaScriptBridgeVersionInQueries();

    /**
     * The versions for the user agent, e.g. "a/1;b/2".
     */
    String getJavaScriptBridgeVersionInUserAgent();

    /**
     * Its handlers become callable and its version is reported with the others.
     */
    void registerJavaScriptBridge(GPCJavaScriptBridge bridge);

    void removeAllJavaScriptBridge();

    void removeJavaScriptBridge(GPCJavaScriptBridge bridge);
}
