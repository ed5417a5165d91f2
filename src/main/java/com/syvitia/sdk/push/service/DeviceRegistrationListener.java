package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

/**
 * Device registration interface
 */
public interface DeviceRegistrationListener {

    /**
     * Registration is complete.
     *
     * @param exception If no error occurs, this IGGException is an empty object.
     */
    public void onDeviceRegistrationFinished(IGGException exception);

}
