package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of a signing-status request; status may be set even when exception is (business error
 * 202 gives status value 1).
 */
public interface GPCStatusRequestListener {
    /**
     * A set exception does not mean status is absent; read status even then.
     */
    void onResponse(GPCException exception, GPCAgreementSigningStatus status);
}
