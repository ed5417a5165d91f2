/*
 * Callback for checkCOPPAStatus, with one method for the parsed status and one for the error.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.garbelix.sdk.error.GPCException;

/**
 * Result of the COPPA check.
 */
public interface GPCCheckCOPPAStatusListener {
    void onSuccess(GPCCOPPAStatus status);

    void onFailure(GPCException exception);
}
