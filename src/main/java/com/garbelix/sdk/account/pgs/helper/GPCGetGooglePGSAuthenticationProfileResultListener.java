package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.error.GPCException;

/**
 * Callback for fetching the PGS authentication profile. Check error first: the result is only
 * promised non-null when error is null.
 */
public interface GPCGetGooglePGSAuthenticationProfileResultListener {

    /**
     * Callback getted event
     *
     * @param error  GPCException instance. IF there is an error, the {@param error} will not be null
     * @param result GPCGetGooglePGSAuthenticationProfileResult instance. IF there is no error, the {@param result} will not be null
     */
    void onGetted(GPCException error, GPCGetGooglePGSAuthenticationProfileResult result);
}
