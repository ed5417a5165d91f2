package com.garbelix.sdk.push.service;

import android.content.Context;

/**
 * Registers this device's push token with the push backend for a user, and removes it again.
 */
public interface DeviceService {

    /**
     * Registers the push device
     *
     * @param context         Application context
     * @param gameId          Game ID
     * @param deviceType      Push type of the token (FCM, GETUI, ADM)
     * @param registrationId  Device registration ID
     * @param oldRegistratId  The last registered device ID, or "" if there is none
     * @param userId          User ID
     * @param advertisementId Ad ID
     * @param listener        A callback with @Device Registration Listener as the type
     */
    void registerDevice(Context context, String gameId, String deviceType,
                        String registrationId, String oldRegistratId, String userId,
                        String advertisementId, DeviceRegistrationListener listener);

    /**
     * Cancel the registered push device
     */
    void unregisterDevice(String deviceRegistrationId, DeviceUnregistrationListener listener);
}
