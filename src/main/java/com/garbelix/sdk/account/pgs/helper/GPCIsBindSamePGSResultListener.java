package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.error.GPCException;

/**
 * Callback comparing a PGS account against the bound one. The pgsId passed back identifies which
 * account was checked.
 */
public interface GPCIsBindSamePGSResultListener {
    /**
     * 是否绑定相同PGS
     *
     * @param error  GPCException instance. IF there is an error, the {@param error} will not be null
     * @param isSame true if the same PGS account is bound
     * @param pgsId  checked PGS Id
     */
    void onDetected(GPCException error, boolean isSame, String pgsId);
}
