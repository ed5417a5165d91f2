/*
 * Closes any resource without letting a null argument or a failing close reach the caller.
 */
package com.garbelix.operations.utils;

import java.io.Closeable;

public class IO {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }
}
