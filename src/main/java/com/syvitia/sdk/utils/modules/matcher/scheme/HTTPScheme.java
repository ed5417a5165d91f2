/*
 * Supplies the http scheme that BaseURLMatcher.URL() places before the ://.
 */
package com.syvitia.sdk.utils.modules.matcher.scheme;

/**
 * HTTP scheme
 */
public class HTTPScheme implements IURLScheme{

    @Override
    public String scheme() {
        return "http";
    }
}
