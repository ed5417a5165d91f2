/*
 * Declares the first-version policy calls: signing status, signing with or without the guardian
 * answer, termination, the two policy lists and the guardian state. No method returns a value, so
 * the caller learns of both success and failure only through the listener it passes.
 */
package com.garbelix.sdk.agreementsigning.service;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener;

import java.util.List;

/**
 * The policy API of the first version (/ums/policy/*), authorised by the web SSO token; every
 * result comes through its listener.
 */
public interface AgreementSigningService {

    void requestStatus(String ssoToken, GPCStatusRequestListener listener);

    void sign(String ssoToken, List<GPCAgreement> agreements, GPCSigningListener listener);

    /**
     * sign with the answer to the guardian question (KR).
     */
    void signKRSpecialConditions(String ssoToken, List<GPCAgreement> agreements, int guardianVerification,
                                 GPCSigningListener listener);

    void terminate(String ssoToken, GPCTerminateRequestListener listener);

    /**
     * Takes no SSO token, so the list is requested without a signed-in user.
     */
    void requestAssignedAgreementsForSetting(GPCAssignedAgreementsRequestListener listener);

    /**
     * Also takes no token. Its listener gets the signed file together with the texts of the
     * termination alert.
     */
    void requestAssignedAgreementsForSigned(GPCAssignedAgreementsRequestForTerminationListener listener);

    void requestGuardianVerificationState(String ssoToken, GPCGuardianVerificationRequestListener listener);
}
