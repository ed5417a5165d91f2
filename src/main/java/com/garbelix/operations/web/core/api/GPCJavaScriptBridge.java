package com.garbelix.operations.web.core.api;

import java.util.HashMap;

/**
 * A named, versioned set of handlers the page can call.
 */
public interface GPCJavaScriptBridge {

    String getBridgeName();

    /**
     * Reported to the page together with the name, e.g. "a/1".
     */
    String getBridgeVersion();

    /**
     * Handler name to handler, e.g. "OPS.TurnTo".
     */
    HashMap<String, GPCJavaScriptHandler> getRegister();
}
