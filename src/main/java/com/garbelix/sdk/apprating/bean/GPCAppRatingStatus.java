package com.garbelix.sdk.apprating.bean;

import java.io.Serializable;

/**
 * 应用评分状态; the mode comes from the primary app config and is fixed at construction.
 */
public class GPCAppRatingStatus implements Serializable {

    /**
     * Enums serialize by name, so a stored status survives changes to the int values.
     */
    private GPCAppRatingMode mode;

    public GPCAppRatingStatus(GPCAppRatingMode mode) {
        this.mode = mode;
    }

    public GPCAppRatingMode getMode() {
        return mode;
    }
}
