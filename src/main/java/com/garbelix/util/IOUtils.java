package com.garbelix.util;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes without throwing; a null closeable is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // Close failures are only logged, so a call in a finally block never adds a second
            // exception.
            LogUtils.e("IOUtils", "", e);
        }
    }
}
