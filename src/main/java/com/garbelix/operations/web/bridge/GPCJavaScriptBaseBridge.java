package com.garbelix.operations.web.bridge;

import android.app.Activity;

import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;

import java.util.HashMap;

/**
 * Holds what every bridge needs: the screen it acts on and its handler map.
 */
public class GPCJavaScriptBaseBridge {

    protected final Activity activity;

    /**
     * Keyed by the name the page calls, e.g. "OPS.TurnTo"; a second put under one name replaces
     * the first.
     */
    protected final HashMap<String, GPCJavaScriptHandler> handlers = new HashMap<>();

    public GPCJavaScriptBaseBridge(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
