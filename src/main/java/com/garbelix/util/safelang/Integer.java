package com.garbelix.util.safelang;

/**
 * Integer parsing that never throws.
 */
public class Integer {

    /**
     * Gives 0 for null, empty or non-numeric text.
     */
    public static int parseIntSafety(String value) {
        try {
            // Also gives 0 for values outside the int range, such as "3000000000", and for text
            // with spaces, such as " 5".
            return java.lang.Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
