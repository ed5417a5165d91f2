/*
 * Serializable wrapper around one rating mode, set only by the constructor; null is stored as
 * given.
 */
package com.syvitia.sdk.apprating.bean;

import java.io.Serializable;

/**
 * 应用评分状态
 */
public class IGGAppRatingStatus implements Serializable {

    private IGGAppRatingMode mode;

    public IGGAppRatingStatus(IGGAppRatingMode mode) {
        this.mode = mode;
    }

    public IGGAppRatingMode getMode() {
        return mode;
    }

}
