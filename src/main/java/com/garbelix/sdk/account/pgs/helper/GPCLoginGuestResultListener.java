package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.account.pgs.helper.bean.GPCGuestLoginResult;
import com.garbelix.sdk.error.GPCException;

/**
 * Callback for guest login. The result is only promised non-null when error is null, so test error
 * before reading it.
 */
public interface GPCLoginGuestResultListener {

    /**
     * Callback logined result
     *
     * @param error  GPCException instance. IF there is an error, the {@param error} will not be null
     * @param result GPCGuestLoginResult instance. IF there is no error, the {@param result} will not be null
     */
    void onLogined(GPCException error, GPCGuestLoginResult result);
}
