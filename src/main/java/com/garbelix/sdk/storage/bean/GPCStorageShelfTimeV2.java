package com.garbelix.sdk.storage.bean;

/**
 * How long the game storage keeps an upload (version 2); no shelf time keeps it for good.
 */
public enum GPCStorageShelfTimeV2 {
    /** 3 days */
    THREE_DAYS,
    /** 8 days */
    EIGHT_DAYS,
    /** 30 days */
    THIRTY_DAYS
}
