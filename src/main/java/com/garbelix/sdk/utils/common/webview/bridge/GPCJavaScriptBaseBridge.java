package com.garbelix.sdk.utils.common.webview.bridge;

import android.content.Context;

import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandler;

import java.util.HashMap;

/**
 * Common part of the SDK's bridges: the context their handlers act on and the handler map.
 */
public abstract class GPCJavaScriptBaseBridge {

    protected Context context;

    /**
     * Starts empty for each bridge; subclasses register their handlers here by name.
     */
    protected HashMap<String, GPCJavaScriptHandler> handlers = new HashMap<>();

    public GPCJavaScriptBaseBridge(Context context) {
        this.context = context;
    }
}
