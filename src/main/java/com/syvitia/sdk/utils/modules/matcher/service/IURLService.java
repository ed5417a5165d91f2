package com.syvitia.sdk.utils.modules.matcher.service;

/**
 *
 * URL service definitions
 *
 */
public interface IURLService {

    /**
     * Host label placed before the root domain.
     */
    String service();
}
