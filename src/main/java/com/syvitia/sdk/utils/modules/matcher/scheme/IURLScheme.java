package com.syvitia.sdk.utils.modules.matcher.scheme;

/**
 *
 * URL scheme definitions
 *
 */
public interface IURLScheme {

    /**
     * Scheme name only. The matcher adds "://".
     */
    String scheme();
}
