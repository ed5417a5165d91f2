package com.garbelix.sdk.utils.modules.cache;

/**
 * String cache by key.
 */
public interface ICache {

    /**
     * "" when nothing is stored under the key.
     */
    String read(String key);

    void write(String key, String value);
}
