/*
 * Stand-in for ExoPlayer 2's Log (served only from Google's repository): hands on to
 * android.util.Log.
 */
package com.google.android.exoplayer2.util;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
