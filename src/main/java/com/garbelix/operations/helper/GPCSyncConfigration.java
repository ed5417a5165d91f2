package com.garbelix.operations.helper;

/**
 * What a configuration sync notification carries: the remote meta configuration as JSON text.
 */
public class GPCSyncConfigration {

    private String metaConfig;

    public GPCSyncConfigration(String metaConfig) {
        this.metaConfig = metaConfig;
    }

    /**
     * Whatever the constructor got, null included.
     */
    public String getMetaConfig() {
        return metaConfig;
    }
}
