/*
 * Callback that reports an access key check's error, expiry flag and key.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.error.IGGException;

public interface VerifyAccessKeyListener {

    void onComplete(IGGException exception, boolean expired, String accesskey);
}
