package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.error.GPCException;

/**
 * Callback for a PGS bind attempt; a null error is the only success signal, since no result value
 * is passed.
 */
public interface GPCBindPGSResultListener {

    /**
     * Call back PGS bound result
     *
     * @param error GPCException instance.IF there is an error, the {@param error} will not be null
     */
    void onBound(GPCException error);
}
