/*
 * Reads the system display metrics for screen size and converts dp to pixels.
 */
package com.syvitia.android.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(int dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
