package com.garbelix.sdk.jarvis.utils;

/**
 * Debug switch of the Jarvis diagnostics, set together with the SDK's debug mode.
 */
public class JLogUtils {

    /**
     * It is static, so the value is shared process-wide. It stays false until setDebugMode is
     * called.
     */
    private static boolean sIsDebugMode = false;

    public static void setDebugMode(boolean isDebug) {
        sIsDebugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }
}
