package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.error.GPCException;

/**
 * Callback reporting whether the current user id already has a PGS account bound. When error is
 * set, hasBound and pgsName carry no promised meaning.
 */
public interface GPCHasBoundPGSForCurrentUserIdResultListener {

    /**
     * Callback has bound result
     *
     * @param error    GPCException instance. IF there is an error, the {@param error} will not be null
     * @param hasBound true if has bound
     * @param pgsName  PGS account name
     */
    void onDetected(GPCException error, boolean hasBound, String pgsName);
}
