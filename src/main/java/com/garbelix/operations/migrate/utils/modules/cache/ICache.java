package com.garbelix.operations.migrate.utils.modules.cache;

/**
 * A small persistent text store.
 */
public interface ICache {

    /**
     * Null when nothing is stored under the key.
     */
    String read(String key);

    void write(String key, String value);
}
