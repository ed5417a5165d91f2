package com.garbelix.sdk.push;

/**
 * What a push provider (FCM, GeTui, ADM) offers to the SDK: register the device for the logged-in
 * user, release it again, and tell whether the provider can run on this device.
 */
public interface IGPCPushNotification {

    /**
     * Registers the device token of this provider for the given user.
     *
     * @param userId the logged-in user's id
     */
    void initialize(String userId);

    /**
     * Unregisters the token and stops the provider.
     */
    void uninitialize();

    /**
     * Releases what the provider holds (its receivers).
     */
    void onDestroy();

    /**
     * @return true when this provider's service is available on the device
     */
    boolean isSupported();
}
