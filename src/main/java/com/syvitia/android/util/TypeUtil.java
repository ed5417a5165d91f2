/*
 * Converts an arbitrary object to an int, with 0 as the fallback.
 */
package com.syvitia.android.util;

/**
 * 类型转换
 */
public class TypeUtil {

    /**
     * @return 对象的整数值, 无法转换时为 0
     */
    public static int parseInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            // Numbers truncate toward zero, so 3.9 gives 3; strings are trimmed, so " 42 " gives
            // 42 while "4.2" gives 0.
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
