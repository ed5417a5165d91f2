package com.syvitia.sdk.utils.modules.matcher.query;

/**
 *
 * URL query definitions
 *
 */
public interface IURLQuery {

    /**
     * Path and query placed after the host. A leading slash is optional.
     */
    String query();
}
