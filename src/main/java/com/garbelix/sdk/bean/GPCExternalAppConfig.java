package com.garbelix.sdk.bean;

/**
 * An app config the game got by itself (e.g. bundled), handed to the SDK with postExternalConfig.
 * type 0 is a primary app config, any other value a plain one; xIGG is the value of the X-IGG
 * header that came with it.
 */
public class GPCExternalAppConfig {

    private int type;
    private String raw;
    private String xIGG;
    private boolean localConfig;

    /**
     * There are no setters, so build a new instance to change any value.
     */
    public GPCExternalAppConfig(int type, String raw, String xIGG, boolean localConfig) {
        this.type = type;
        this.raw = raw;
        this.xIGG = xIGG;
        this.localConfig = localConfig;
    }

    public int getType() {
        return type;
    }

    public String getRaw() {
        return raw;
    }

    public String getXIGG() {
        return xIGG;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }
}
