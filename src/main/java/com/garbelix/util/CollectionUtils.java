package com.garbelix.util;

import java.util.Collection;

/**
 * Formatting helpers for log text that accept null.
 */
public class CollectionUtils {

    /**
     * [a, b] style text for logs; null gives "null".
     */
    public static String toArrayString(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }
        return collection.toString();
    }
}
