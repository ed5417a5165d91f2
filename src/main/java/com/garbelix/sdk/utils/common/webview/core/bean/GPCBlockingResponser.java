package com.garbelix.sdk.utils.common.webview.core.bean;

import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandlerCallback;

/**
 * A reply held back until something happens on the native side (e.g. the close button is
 * pressed); it keeps the reply and the callback that sends it.
 */
public class GPCBlockingResponser {
    private GPCJavaScriptResponser responser;
    private GPCJavaScriptHandlerCallback callback;

    /**
     * Both fields stay null until this runs. Calling it again replaces the held reply and
     * callback, so only the latest caller is kept.
     */
    public void createResponser(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
        this.responser = new GPCJavaScriptResponser(caller);
        this.callback = callback;
    }

    public GPCJavaScriptResponser getResponser() {
        return responser;
    }

    public GPCJavaScriptHandlerCallback getCallback() {
        return callback;
    }
}
