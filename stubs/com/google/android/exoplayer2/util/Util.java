/*
 * Stand-in for ExoPlayer 2's Util (served only from Google's repository): only SDK_INT.
 */
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
