package com.garbelix.sdk.agreementsigning;

import com.garbelix.sdk.agreementsigning.auth.GuardianVerification;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;

/**
 * 用户协议签署的入口。
 * Entry of user agreement signing: status, signing, the settings-page list and termination.
 */
public interface GPCAgreementSigning {

    /**
     * Replaces where the game id, user id and web SSO token come from; null is ignored.
     */
    void setCompatProxy(GPCAgreementSigningCompatProxy compatProxy);

    /**
     * The guardian panel attached to the childhood choice of later statuses.
     */
    void setGuardianVerification(GuardianVerification guardianVerification);

    /**
     * Requests the signing status; skipped (value 3) within 24 hours of the last signing.
     */
    void requestStatus(GPCStatusRequestListener listener);

    /**
     * The policies assigned for the settings page.
     */
    void requestAssignedAgreements(GPCAssignedAgreementsRequestListener listener);

    /**
     * Signs the policies of the file.
     */
    void sign(GPCAgreementSigningFile agreementSigningFile, GPCSigningListener listener);

    /**
     * Signs the policies of the file with the answer to the guardian question (KR).
     */
    void signKRSpecialConditions(GPCAgreementSigningFile agreementSigningFile, int krValue, GPCSigningListener listener);

    /**
     * Controller of the consent-mode check; a status of 1 there restarts the 24-hour skip that
     * requestStatus uses.
     */
    GPCAgreementSigningController signing();

    /**
     * Controller that lists and withdraws the signed policies; a successful withdrawal clears the
     * last-signing time, so the skip ends.
     */
    GPCAgreementTerminationController termination();
}
