package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSignedFile;
import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert;

/**
 * Result of the signed-policy list with the texts of the termination alert; both are null on
 * failure.
 */
public interface GPCAssignedAgreementsRequestForTerminationListener {
    /**
     * Check the exception first; signedFile and terminationAlert are both null when the request
     * failed.
     */
    void onResponse(GPCException exception, GPCAgreementSignedFile signedFile, IGGAgreementTerminationAlert terminationAlert);
}
