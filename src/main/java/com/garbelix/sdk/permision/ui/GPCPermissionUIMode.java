package com.garbelix.sdk.permision.ui;

/**
 * DEFAULT: the SDK shows its own dialogs. CUSTOM: the game's callbacks show them.
 */
public enum GPCPermissionUIMode {
    DEFAULT,
    /**
     * CUSTOM needs the matching custom UI to be set, or the notification request ends with false.
     */
    CUSTOM
}
