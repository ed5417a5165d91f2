package com.syvitia.sdk.push.bean;

/**
 * Push channel enumeration.
 */
public enum PushType {

    /**
     * Firebase
     */
    FCM,

    /**
     * Getui
     */
    GETUI,

    /**
     * Amazon
     */
    ADM,

    /**
     * Push not available
     */
    NONE
}
