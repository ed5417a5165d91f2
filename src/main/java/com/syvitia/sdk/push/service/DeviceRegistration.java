package com.syvitia.sdk.push.service;

/**
 * A device registered for push: the registration id (token) the server knows it by.
 */
public class DeviceRegistration {

    /**
     * Fixed at construction with no setter; a new token needs a new instance.
     */
    private String registrationId;

    public DeviceRegistration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
