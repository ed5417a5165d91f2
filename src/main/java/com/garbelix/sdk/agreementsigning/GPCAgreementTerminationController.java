/*
 * Withdraws the user's signed agreements and passes on the list of signed ones, through the
 * service and compat proxy set on it. terminate first asks the proxy for a web SSO token, then
 * calls the service, and on success writes 0 under the last-signing key that
 * GPCAgreementSigningImpl and GPCAgreementSigningController also use. Both request methods call
 * their collaborators directly, so the setters have to run before either is used.
 */
package com.garbelix.sdk.agreementsigning;

import android.text.TextUtils;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSignedFile;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener;
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl2;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementTerminationAlert;

/**
 * Lists the signed agreements and withdraws them. The service and proxy are set by
 * GPCAgreementSigningImpl before the controller is handed out.
 */
public class GPCAgreementTerminationController {

    private AgreementSigningService agreementSigningService;
    private AgreementSigningServiceImpl2 agreementSigningServiceV2;
    private GPCAgreementSigningCompatProxy compatProxy;
    /**
     * Same storage profile as the signing side, so the value written here replaces the timestamp
     * they read and write.
     */
    private final LocalStorage localStorage = new LocalStorage(ModulesManager.getContext(), GPCAgreementSigningImpl.SIGNING_STATUS_PROFILE);

    public void setAgreementSigningCompatProxy(GPCAgreementSigningCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setAgreementSigningService(AgreementSigningService service) {
        this.agreementSigningService = service;
    }

    public void setAgreementSigningServiceV2(AgreementSigningServiceImpl2 service) {
        this.agreementSigningServiceV2 = service;
    }

    /**
     * The signed policies and the texts of the termination alert, as the service reports them.
     */
    public void requestAssignedAgreements(final GPCAssignedAgreementsRequestForTerminationListener listener) {
        // The wrapper passes the error, file and alert through unchanged.
        agreementSigningService.requestAssignedAgreementsForSigned(new GPCAssignedAgreementsRequestForTerminationListener() {
            @Override
            public void onResponse(GPCException exception, GPCAgreementSignedFile signedFile, IGGAgreementTerminationAlert terminationAlert) {
                listener.onResponse(exception, signedFile, terminationAlert);
            }
        });
    }

    /**
     * Withdraws the signed agreements. An empty web SSO token fails with 320505 and sends nothing;
     * on success the last-signing time is cleared, so the next status request asks the server.
     */
    public void terminate(final GPCTerminateRequestListener listener) {
        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {
                if (TextUtils.isEmpty(webSSOToken)) {
                    // The proxy's own error becomes the cause; the default proxy reports 1001 in
                    // this case.
                    GPCException ex = GPCException.exception("320505", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    listener.onResponse(ex);
                    return;
                }
                agreementSigningService.terminate(webSSOToken, new GPCTerminateRequestListener() {
                    @Override
                    public void onResponse(GPCException ex) {
                        // Only a successful withdrawal resets the timestamp; after a failure the
                        // existing 24-hour window stays in force.
                        if (ex.isNone()) {
                            // The key is built from this controller's proxy, so it must give the
                            // same game id and user id as at signing for the matching entry to be
                            // reset.
                            localStorage.writeLong(GPCAgreementSigningImpl.lastSigningTimestampKey(compatProxy), 0L);
                        }
                        listener.onResponse(ex);
                    }
                });
            }
        });
    }
}
