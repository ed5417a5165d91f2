package com.garbelix.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a bean field for the generated API documentation.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FiledDocItem {
    /**
     * SOURCE retention drops it at compile time, so it is never visible at runtime.
     */
    String description();
}
