package com.garbelix.sdk.utils.common.webview.core.api;

import java.util.HashMap;

/**
 * A named, versioned set of handlers, keyed by the method name the page calls.
 */
public interface GPCJavaScriptBridge {
    String getBridgeName();

    /**
     * Reported to the page alongside the bridge name.
     */
    String getBridgeVersion();

    HashMap<String, GPCJavaScriptHandler> getRegister();
}
