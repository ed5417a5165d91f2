package com.garbelix.sdk.account.devices.manager.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told when the logged-in devices panel could not be opened, or when it was closed.
 */
public interface GPCLoginedDeviceManagerListener {
    /**
     * Called only when no panel opened. onClose then never follows.
     */
    void onError(GPCException exception);

    void onClose();
}
