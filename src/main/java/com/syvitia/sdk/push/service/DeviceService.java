package com.syvitia.sdk.push.service;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * The MESSAGE_STATE_* values are sent as strings to the server, so callers must pass them
 * unchanged rather than parsing them to numbers.
 */
public interface DeviceService {

    /**
     * Message arrived while online
     */
    String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    /**
     * Message arrived while offline
     */
    String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";

    /**
     * Message read while offline
     */
    String MESSAGE_STATE_OFFLINE_READ = "3";

    /**
     * Registers the push device
     *
     * @param deviceType      Device type: Android
     * @param deviceId        Device registration ID
     * @param oldDeviceId     The last registered device ID, or null if there is none
     * @param iggId           IGG ID
     * @param advertisementId Ad ID
     * @param listener        A callback with @Device Registration Listener as the type
     */
    void registerDevice(String deviceType, String deviceId, String oldDeviceId, String iggId,
                        String advertisementId, DeviceRegistrationListener listener);

    /**
     * Registers the push device
     *
     * @param context         Application context
     * @param gameId          Game ID
     * @param deviceType      Device type: Android
     * @param registrationId  Device registration ID
     * @param oldRegistratId  The last registered device ID, or null if there is none
     * @param iggId           IGG ID
     * @param advertisementId Ad ID
     * @param listener        A callback with @Device Registration Listener as the type
     */
    void registerDevice(@NotNull Context context, String gameId, String deviceType,
                        String registrationId, String oldRegistratId, String iggId,
                        String advertisementId, DeviceRegistrationListener listener);

    /**
     * Update registration push device info
     *
     * @param deviceRegistration Registered information
     * @param newRegistrationId  New registration ID
     * @param muteStartTime      Quiet time start date
     * @param muteEndTime        Muted end time
     * @param status             Message state, one of the MESSAGE_STATE_* values
     * @param listener           A callback with @Device Registration Listener as the type
     */
    void updateRegisterDevice(DeviceRegistration deviceRegistration, String newRegistrationId,
                              String status, String muteStartTime,
                              String muteEndTime,
                              DeviceRegistrationListener listener);

    /**
     * Cancel the registered push device
     */
    void unregisterDevice(String deviceRegistrationId, DeviceUnregistrationListener listener);

    /**
     * Marked message state
     */
    void markMessage(String messageId, String messageState, MessageMarkingListener listener);

    /**
     * Update user information
     *
     * @param deviceMessageTypeId A collection of message type ids
     * @param listener            A callback with @UpdateUserListener as the type
     */
    void updateUser(String deviceMessageTypeId, UpdateUserListener listener);

    /**
     * Load list of message types
     */
    void loadMessageTypes(MessageTypesListener listener);
}
