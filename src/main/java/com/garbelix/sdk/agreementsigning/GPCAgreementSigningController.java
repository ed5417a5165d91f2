package com.garbelix.sdk.agreementsigning;

import android.text.TextUtils;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.agreementsigning.auth.GuardianVerification;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl2;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 同意用户协议的入口类。
 * Entry class to agree on user agreements. The services, proxy and guardian panel are set by
 * GPCAgreementSigningImpl before the controller is handed out.
 */
public class GPCAgreementSigningController {
    public static final String TAG = "GPCAgreementSigning";

    private final String gameId;
    /**
     * Same profile as GPCAgreementSigningImpl, so both read and write one timestamp per game id and
     * user id.
     */
    private final LocalStorage storage = new LocalStorage(ModulesManager.getContext(), GPCAgreementSigningImpl.SIGNING_STATUS_PROFILE);
    private GPCAgreementSigningCompatProxy proxy;
    private AgreementSigningService agreementSigningService;
    private AgreementSigningServiceImpl2 agreementSigningServiceV2;
    private GuardianVerification guardianVerification;

    public GPCAgreementSigningController(String gameId) {
        this.gameId = gameId;
    }

    public void setAgreementSigningCompatProxy(GPCAgreementSigningCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setAgreementSigningService(AgreementSigningService service) {
        this.agreementSigningService = service;
    }

    public void setAgreementSigningServiceV2(AgreementSigningServiceImpl2 service) {
        this.agreementSigningServiceV2 = service;
    }

    public void setGuardianVerification(GuardianVerification guardianVerification) {
        this.guardianVerification = guardianVerification;
    }

    /**
     * Asks the consent-mode check whether the user must sign. The dps keys go as ad_sdk_list and
     * the client options, when given, as the JSON payload. An empty web SSO token fails with
     * 320105 and sends nothing; status value 1 restarts the 24-hour window.
     */
    public void checkAgreementsPendingSigning(final Map<String, String> clientOptions, final GPCStatusRequestListener listener) {
        // The token is fetched first on every call; nothing is sent until it arrives.
        proxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {
                // Any empty token ends here, whatever the proxy's exception says; its inner
                // exception goes along with 320105.
                if (TextUtils.isEmpty(webSSOToken)) {
                    GPCException ex = GPCException.exception("320105", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    listener.onResponse(ex, null);
                    return;
                }
                List<String> dps = ModulesManager.getLocalConfigManager().getDps();
                // Without dps the list goes as an empty string, not null; dps [a, b] is sent as
                // "a,b".
                String adSdkList = dps == null ? "" : TextUtils.join(",", dps);
                // An empty map counts as no options, so the service gets null rather than "{}".
                String payload = clientOptions == null || clientOptions.isEmpty() ? null : new JSONObject(clientOptions).toString();
                agreementSigningServiceV2.checkAgreementsPendingSigning(webSSOToken, adSdkList, payload, new GPCStatusRequestListener() {
                    @Override
                    public void onResponse(GPCException ex, GPCAgreementSigningStatus status) {
                        // Only 1 writes the time; 2 and 3 keep the previous value, so a postponed
                        // renewal does not start the skip.
                        if (status != null && status.getAgreementSigningStatusValue() == 1) {
                            LogUtils.i(TAG, "[CMP] check update lastsining time");
                            storage.writeLong(GPCAgreementSigningImpl.lastSigningTimestampKey(proxy), System.currentTimeMillis());
                        }
                        // A status may carry a guardian object whose choices are null, hence each
                        // step is tested; the panel passed on may itself be null.
                        if (status != null && status.getGuardianVerification() != null
                                && status.getGuardianVerification().getChildhood() != null) {
                            status.getGuardianVerification().getChildhood().setGuardianVerification(guardianVerification);
                        }
                        // Called after the time is stored, so a status request made from this
                        // callback already sees the new window.
                        listener.onResponse(ex, status);
                    }
                });
            }
        });
    }
}
