package com.garbelix.util;

import com.garbelix.sdk.error.GPCException;

/**
 * The GPC tree logs through the same adapters as {@link com.syvitia.util.LogUtils}; only the two
 * overloads the GPC code calls and the IGG one lacks are added here.
 */
public class LogUtils extends com.syvitia.util.LogUtils {

    public static void d(String tag, String msg, Throwable tr) {
        // The stack trace is folded into the message text of a single debug line.
        d(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    /**
     * A null error, or one that isNone, is not logged.
     */
    public static void e(String tag, GPCException error) {
        if (error != null && !error.isNone()) {
            // The throwable is null here, so the error's toString is the only detail logged.
            e(tag, "occurs GPCException:" + error.toString(), null);
        }
    }
}
