package com.syvitia.util.collection;

public class Arrays {

    /**
     * True when the array is not null and has at least one element.
     */
    public static boolean isValid(Object[] array) {
        // Elements are not looked at; an array holding only nulls is still valid.
        return array != null && array.length > 0;
    }
}
