package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

/**
 * Log out of the device interface
 */
public interface DeviceUnregistrationListener {

    /**
     * Log off completed.
     *
     * @param exception If no error occurs, this IGGException is an empty object.
     */
    public void onDeviceUnregistrationFinished(IGGException exception);

}
