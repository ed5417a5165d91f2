/*
 * Supplies the https scheme that BaseURLMatcher.URL() places before the ://.
 */
package com.syvitia.sdk.utils.modules.matcher.scheme;

/**
 * HTTPS scheme
 */
public class HTTPSScheme implements IURLScheme {
    @Override
    public String scheme() {
        return "https";
    }
}
