/*
 * Builds the script strings the handler loads into the WebView for native-to-page events, each
 * taken from a static getter of GPCJavaScriptCommonBridge, and keeps the meta-tag result set by
 * the handler.
 */
package com.garbelix.sdk.utils.common.webview;

import com.garbelix.sdk.utils.common.webview.bridge.GPCJavaScriptCommonBridge;

/********** NATIVE to JAVASCRIPT *********/
public class JavascriptCreater {

    private String[] metaBridge;

    public String disappear() {
        return GPCJavaScriptCommonBridge.getDidDisappearResponserJS();
    }

    public String displayHeight(int height) {
        return GPCJavaScriptCommonBridge.getKeyboardDisplayHeightResponserJS(height);
    }

    /**
     * True only for an array of exactly two entries whose first is "gpc_jsbridge_v1":
     * {"gpc_jsbridge_v1", x} gives true, while null or a one-entry array gives false.
     */
    public boolean isExistGPCBridgeV1() {
        if (metaBridge == null) {
            return false;
        }
        if (metaBridge.length != 2) {
            return false;
        }
        return "gpc_jsbridge_v1".equals(metaBridge[0]);
    }

    public String localHistoryGoBack() {
        return GPCJavaScriptCommonBridge.getGoBackResponserJS();
    }

    public void setMetaBridge(String[] metaBridge) {
        this.metaBridge = metaBridge;
    }

    public String webViewScrollToTop() {
        return GPCJavaScriptCommonBridge.getScrollToTopResponserJS();
    }
}
