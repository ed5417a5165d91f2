/*
 * Plain holder for one push registration: registration id, user id, device token, device type and
 * tags, with setters and getters but no logic.
 */
package com.garbelix.sdk.misc;

public class PushRegistration {
    public String registrationId;
    public String userId;
    public String deviceToken;
    public String deviceType;
    public String[] tags;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String[] getTags() {
        return tags;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Only the registration id accessors are synchronized, so only they share this object's lock;
     * setTags stores the caller's array reference itself.
     */
    public synchronized void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public synchronized String getRegistrationId() {
        return registrationId;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
