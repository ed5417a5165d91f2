package com.syvitia.sdk.utils.modules.matcher;

/**
 *
 * URL restoration support.
 *
 */
public interface IURLMatcher {

    /**
     * Returns the full URL this matcher builds.
     */
    String URL();

}
