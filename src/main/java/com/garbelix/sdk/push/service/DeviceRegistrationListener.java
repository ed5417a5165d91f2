package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Device registration interface
 */
public interface DeviceRegistrationListener {

    /**
     * Registration is complete.
     *
     * @param exception If no error occurs, this GPCException is an empty object.
     */
    void onDeviceRegistrationFinished(GPCException exception);

}
