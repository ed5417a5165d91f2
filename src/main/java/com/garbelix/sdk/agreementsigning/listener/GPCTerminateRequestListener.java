package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of withdrawing the signed agreements.
 */
public interface GPCTerminateRequestListener {
    /**
     * The exception is the only result; check it to confirm the withdrawal.
     */
    void onResponse(GPCException exception);
}
