package com.garbelix.util;

/**
 * Logs a business step as "[business] message" under the flow tag.
 */
public class BusinessFlowLogger {
    private static final String TAG = "_Business_";

    public static void logi(String business, String message) {
        // Example: logi("login", "start") logs "[login] start" under _Business_.
        LogUtils.i(TAG, String.format("[%s] %s", business, message));
    }

    public static void logw(String business, String message) {
        LogUtils.w(TAG, String.format("[%s] %s", business, message));
    }
}
