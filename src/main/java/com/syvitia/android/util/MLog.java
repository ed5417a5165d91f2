/*
 * Thin wrapper over android.util.Log that uses a default tag for untagged calls.
 */
package com.syvitia.android.util;

import android.util.Log;

/**
 * WeGamers日志
 */
public class MLog {
    private static final String TAG = "WeGamersSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text null before logging.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
