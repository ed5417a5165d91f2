package com.garbelix.sdk.agreementsigning;

import android.content.Context;

import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAVerificationParams;
import com.garbelix.sdk.agreementsigning.listener.GPCCOPPAVerificationPanelListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;

import java.util.List;
import java.util.Map;

/**
 * Agreement signing and COPPA verification; every result is delivered through a listener, and
 * nothing is returned directly.
 */
public interface GPCAgreementSigningV2 {
    /**
     * Set agreement signing timeout.
     */
    void setTimeout(long timeout);

    /**
     * Check agreements pending signing.
     */
    void checkAgreementsPendingSigning(GPCCheckAgreementsPendingSigningListener listener);

    /**
     * Check agreements pending signing by client options.
     */
    void checkAgreementsPendingSigning(Map<String, String> clientOptions,
                                       GPCCheckAgreementsPendingSigningListener listener);

    /**
     * Set agreement signing information file.
     */
    void presigned(GPCAgreementSigningFile file);

    /**
     * presigned with agreements and consents for the EU special use case
     * @param agreements agreement id list
     * @param contents consent id list
     */
    void presignedEUSpecialConditions(GPCAgreementSigningFile file,
                                      List<String> agreements,
                                      List<String> contents);

    /**
     * presigned with extra data for the Korea special use case
     */
    void presignedKRSpecialConditions(GPCAgreementSigningFile file, int extraData);

    /**
     * sync user consent
     * @param updateRequiredConcents consent ids that need to be updated
     * @param others other consent ids
     * @param listener the result will notify to listener
     */
    void updateUserConsent (List<String> updateRequiredConcents,
                            List<String> others,
                            GPCSigningListener listener);
    /**
     * Present UI to ask user for agreement signing.
     */
    void sign(GPCSigningListener listener);

    /**
     * Restore assigned agreement signing.
     */
    void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener);

    /**
     * Restore all agreements.
     */
    void restoreAllAgreements(GPCRestoreAllAgreementsListener listener);

    /**
     * Sets the parameters used by the COPPA checks and panels declared below.
     */
    void setCOPPAVerificationParams(GPCCOPPAVerificationParams params);

    /**
     * This overload takes no guardian code; the other overload adds one.
     */
    void checkCOPPAStatus(GPCCheckCOPPAStatusListener listener);

    /**
     * Same status check as above, also passing a guardian code supplied by the caller.
     */
    void checkCOPPAStatus(String guardianCode, GPCCheckCOPPAStatusListener listener);

    /**
     * Asks for the guardian verification state and reports it through its own listener type.
     */
    void requestGuardianVerificationState(GPCGuardianVerificationRequestListener listener);

    /**
     * Shows the COPPA panel in the given Context with the adult date of birth passed as a String.
     */
    void showCOPPAPanel(Context context,
                        String adultDateOfBirth,
                        GPCCOPPAVerificationPanelListener listener);

    /**
     * Same panel, also passing a guardian code.
     */
    void showCOPPAPanel(Context context,
                        String adultDateOfBirth,
                        String guardianCode,
                        GPCCOPPAVerificationPanelListener listener);
}
