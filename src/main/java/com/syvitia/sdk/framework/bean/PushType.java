/*
 * Push providers that PushStub can start from configuration; NONE starts none.
 */
package com.syvitia.sdk.framework.bean;

public enum PushType {
    FCM,
    GETUI,
    ADM,
    NONE
}
