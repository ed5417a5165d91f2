/*
 * Lets finally blocks close streams in one call: a null argument is skipped, and a failing close
 * is logged at warning level instead of thrown.
 */
package com.syvitia.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtils.w(TAG, "close failed", e);
        }
    }
}
