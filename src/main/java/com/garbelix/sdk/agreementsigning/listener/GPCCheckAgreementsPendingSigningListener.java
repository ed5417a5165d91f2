package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.error.GPCException;

import java.util.List;

/**
 * Result of the pending-signing check with the consent keys the user has agreed to and refused
 * (either may be null).
 */
public interface GPCCheckAgreementsPendingSigningListener {
    /**
     * Called only on success, yet agrees and disagrees may still be null, so guard both.
     */
    void onSuccess(GPCAgreementSigningStatus status, List<String> agrees, List<String> disagrees);

    void onFailure(GPCException exception);
}
