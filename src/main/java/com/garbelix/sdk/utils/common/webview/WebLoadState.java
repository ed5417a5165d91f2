package com.garbelix.sdk.utils.common.webview;

/**
 * Load state of the web view's current page.
 */
public enum WebLoadState {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
