/*
 * Runtime-visible annotation placed on a type to attach one required string value, readable
 * through reflection.
 */
package com.syvitia.sdk.utils.modules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ModuleTarget {
    String value();
}
