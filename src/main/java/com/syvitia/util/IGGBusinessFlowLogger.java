package com.syvitia.util;

/**
 * Logs the milestones of a business flow (app config load, prefix choice ...) under the flow log
 * tag, so the flow-log switch of LogModule governs them with the other flow entries.
 */
public class IGGBusinessFlowLogger {
    private static final String TAG = "_Flow_";

    public static void logi(String flow, String desc) {
        // desc is a format argument, so a % in it needs no escaping; e.g. flow "config" logs
        // "[config] loaded".
        LogUtils.i(TAG, String.format("[%s] %s", flow, desc));
    }

    public static void logw(String flow, String desc) {
        LogUtils.w(TAG, String.format("[%s] %s", flow, desc));
    }
}
