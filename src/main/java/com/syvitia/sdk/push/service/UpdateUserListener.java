package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

/**
 * The top-level counterpart of the nested listener in IGGMobileDeviceService; the two types are
 * not interchangeable.
 */
public interface UpdateUserListener {

    /**
     * Called when the user update finishes.
     *
     * @param exception the result of the update
     */
    public void onUpdateUserListenerFinished(IGGException exception);

}
