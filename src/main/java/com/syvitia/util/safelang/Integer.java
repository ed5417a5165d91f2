package com.syvitia.util.safelang;

import com.syvitia.util.LogUtils;

/**
 * Integer parsing that never throws.
 */
public class Integer {
    private static final String TAG = "Integer";

    /**
     * Returns 0 for null, empty or non-numeric text.
     */
    public static int parseIntSafety(String str) {
        int result = 0;
        try {
            // Accepts an optional sign but no spaces; out-of-range text such as "3000000000" also
            // gives 0.
            result = java.lang.Integer.parseInt(str);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }
}
