package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of the guardian verification state request; data is null on failure.
 */
public interface GPCGuardianVerificationRequestListener {
    /**
     * Read data only after checking the exception; data is null on failure.
     */
    void onResponse(GPCException exception, GPCAgreementSigningGuardianVerification data);
}
