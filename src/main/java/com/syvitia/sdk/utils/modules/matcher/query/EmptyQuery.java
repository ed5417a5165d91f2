/*
 * Supplies an empty path, the default query in BaseURLMatcher, so URL() adds nothing after the
 * host.
 */
package com.syvitia.sdk.utils.modules.matcher.query;

/**
 * empty query
 */
public class EmptyQuery implements IURLQuery {

    @Override
    public String query() {
        return "";
    }
}
