package com.garbelix.operations.web.core.bean;

import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;

/**
 * A call whose answer waits for a native event (a pick, a purchase, a close tap): it keeps the
 * caller, its callback and the responser to fill in later.
 */
public class GPCBlockingResponser {

    /**
     * All three stay null until createResponser runs.
     */
    private GPCJavaScriptCaller caller;
    private GPCJavaScriptHandlerCallback callback;
    private GPCJavaScriptResponser responser;

    /**
     * A later call replaces the kept one, so only the latest pending call can be answered.
     */
    public void createResponser(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
        this.caller = caller;
        this.callback = callback;
        this.responser = new GPCJavaScriptResponser(caller);
    }

    public GPCJavaScriptCaller getCaller() {
        return caller;
    }

    public GPCJavaScriptHandlerCallback getCallback() {
        return callback;
    }

    public GPCJavaScriptResponser getResponser() {
        return responser;
    }
}
