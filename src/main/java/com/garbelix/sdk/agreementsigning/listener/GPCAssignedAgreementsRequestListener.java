package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of the settings-page policy list; agreements is null on failure.
 */
public interface GPCAssignedAgreementsRequestListener {
    /**
     * Check the exception before reading agreements, which is null on failure.
     */
    void onResponse(GPCException exception, GPCAssignedAgreements agreements);
}
