package com.garbelix.sdk.agreementsigning.service;

import com.garbelix.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;

/**
 * The consent-mode policy API (/ums/policy/consent_mode/*, /ums/policy/coppa/check). policies is
 * the JSON array of the signed policies, ad_sdk_list the consent JSON or the dps keys.
 */
public interface AgreementSigningServiceV2 {

    /**
     * Plain signing with no consent or guardian data; policies is the JSON array of the signed
     * policies.
     */
    void signNormal(String sso_token, String policies, GPCSigningListener listener);

    /**
     * sign with the EU consents.
     */
    void signEU(String sso_token, String policies, String ad_sdk_list, GPCSigningListener listener);

    /**
     * sign with the answer to the guardian question (KR).
     */
    void signKO(String sso_token, String policies, int guardian, GPCSigningListener listener);

    /**
     * change the consents of a user who has signed.
     */
    void updateCMP(String sso_token, String policies, String ad_sdk_list, GPCSigningListener listener);

    /**
     * Its reply is cached and later served by restoreAllAgreements and restoreAssignedAgreements
     * without a request.
     */
    void checkAgreementsPendingSigning(String sso_token, String ad_sdk_list, String payload,
                                       GPCStatusRequestListener listener);

    /**
     * Reports through its own listener with a COPPA status, not a signing status.
     */
    void checkCOPPAStatus(String ssoToken, GPCCheckCOPPAStatusListener listener);

    /**
     * from the cached check reply, no request.
     */
    void restoreAllAgreements(GPCRestoreAllAgreementsListener listener);

    /**
     * from the cached check reply, no request.
     */
    void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener);
}
