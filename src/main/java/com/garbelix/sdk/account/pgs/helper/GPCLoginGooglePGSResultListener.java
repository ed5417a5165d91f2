package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.error.GPCException;

/**
 * Callback for PGS login. The result is documented without a non-null promise, so guard it even on
 * success.
 */
public interface GPCLoginGooglePGSResultListener {

    /**
     * a callback has assigned to receive when logianed with PGS account
     *
     * @param error  GPCException instance. IF there is an error, the {@param error} will not be null
     * @param result logined result
     */
    void onLogined(GPCException error, GPCPGSLoginResult result);
}
