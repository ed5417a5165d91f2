package com.garbelix.sdk;

/**
 * Fills a fresh {@link GPCConfiguration} for the deprecated initialize overloads.
 *
 * @deprecated set the values on a {@link GPCConfiguration} instead.
 */
@Deprecated
public interface GPCConfigurationBuilder {

    /**
     * Writes into the configuration it is given; nothing is returned.
     */
    void build(GPCConfiguration configuration);
}
