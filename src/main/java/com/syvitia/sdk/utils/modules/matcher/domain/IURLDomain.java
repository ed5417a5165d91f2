package com.syvitia.sdk.utils.modules.matcher.domain;

/**
 *
 * URL domain definitions
 *
 */
public interface IURLDomain {

    /**
     * Root domain without scheme or service prefix.
     */
    String domain();
}
