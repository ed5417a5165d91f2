package com.garbelix.sdk.eventcollection.internal.bean;

/**
 * Which stream an EventHubClient serves; the value names its trigger profiles.
 */
public enum EventHubClientType {
    GAME("game"),
    SDK("sdk");

    /**
     * Changing a value changes which trigger profiles a client of that type uses.
     */
    private final String value;

    EventHubClientType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
