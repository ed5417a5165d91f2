package com.garbelix.sdk.account.pgs.helper;

import com.garbelix.sdk.error.GPCException;

/**
 * Callback reporting whether a PGS account can still be bound. Read canBound only when error is
 * null.
 */
public interface GPCIsPGSAccountAvailableResultListener {
    /**
     * PGS账号是否可用
     *
     * @param error    GPCException instance.IF there is an error, the {@param error} will not be null
     * @param canBound true if the PGS account is available
     */
    void onDetected(GPCException error, boolean canBound);
}
