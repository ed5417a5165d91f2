package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Log out of the device interface
 */
public interface DeviceUnregistrationListener {

    /**
     * Log off completed.
     *
     * @param exception If no error occurs, this GPCException is an empty object.
     */
    void onDeviceUnregistrationFinished(GPCException exception);

}
