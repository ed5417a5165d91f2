/*
 * Implements the agreement-signing and consent (CMP) entry points. It delegates network work to
 * two service objects and keeps local signing state between calls. Consent chosen through the
 * presigned methods is recorded in an AgreementSigningStateRecord, and sign(listener) uploads it
 * later once a valid session and web SSO token exist. checkAgreementsPendingSigning reads the same
 * record to decide whether to ask the server or report a postponed status. A per-game, per-user
 * timestamp in LocalStorage lets requestStatus skip the server for a day after a successful
 * signing, and a full-screen web panel serves COPPA verification.
 */
package com.garbelix.sdk.agreementsigning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCWebViewLayout;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.agreementsigning.auth.GPCGuardianVerification;
import com.garbelix.sdk.agreementsigning.auth.GPCGuardianVerificationCompatProxy;
import com.garbelix.sdk.agreementsigning.auth.GuardianVerification;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreement;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements;
import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.garbelix.sdk.agreementsigning.bean.GPCCOPPAVerificationParams;
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCOPPAVerificationPanelListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener;
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener;
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.misc.AgreementSigningDataCacher;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl;
import com.garbelix.sdk.misc.AgreementSigningServiceImpl2;
import com.garbelix.sdk.misc.AgreementSigningStateRecord;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.InsetsHelper;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One object serves both interfaces, so calls through either share the same services, state
 * record, cacher, controllers and guardian verification.
 */
public class GPCAgreementSigningImpl implements GPCAgreementSigning, GPCAgreementSigningV2 {
    public static final String TAG = "GPCAgreementSigning";

    /**
     * Name of the LocalStorage profile that holds the last-signing timestamps written by
     * requestStatus and the sign methods.
     */
    public static String SIGNING_STATUS_PROFILE = "signing_status.profile";

    public static String INFORM_TYPE_ASAP = "asap";
    public static String INFORM_TYPE_KINDLY = "kindly";

    /**
     * local storage save the last sign time
     */
    public static String LAST_SIGNING_TIMESTAMP = "last_signing_timestamp_v2";

    /**
     * Opened on the SIGNING_STATUS_PROFILE profile; only the keys built by lastSigningTimestampKey
     * are read or written through it.
     */
    private LocalStorage localStorage;
    /**
     * Builds a key per game and user, so a different user or game reads its own entry; gameId g1
     * and user u9 give last_signing_timestamp_v2_g1_u9. The proxy is queried on each call, so the
     * key follows whichever proxy is installed at that moment.
     */
    public static String lastSigningTimestampKey(GPCAgreementSigningCompatProxy proxy) {
        return LAST_SIGNING_TIMESTAMP + "_" + proxy.getGameId() + "_" + proxy.getUserID();
    }
    /**
     * Source of game id, user id and web SSO tokens; starts as the default proxy and is replaced
     * only by a non-null setCompatProxy argument, so it is never null.
     */
    private GPCAgreementSigningCompatProxy compatProxy;
    /**
     * V1 service, used for assigned agreements and guardian verification state; it comes from
     * MiscFactory until setCompatProxy swaps in a new AgreementSigningServiceImpl.
     */
    private AgreementSigningService agreementSigningService;

    /**
     * Both controllers are null until signing() or termination() creates them, which is why
     * setCompatProxy checks them before rewiring.
     */
    private GPCAgreementSigningController signingController;
    private GPCAgreementTerminationController terminationController;
    /**
     * In-memory result of requestAssignedAgreements, kept for the life of this object and not
     * persisted.
     */
    private GPCAssignedAgreements assignedAgreements;
    private String gameId;
    /**
     * Panel most recently built by showCOPPAPanel; each call replaces it with a new dialog.
     */
    private COPPAVerificationPanel coppaPanel;
    /**
     * Styling for the COPPA panel; null leaves the panel with its default header and background.
     */
    private GPCCOPPAVerificationParams coppaParams;

    //cmp v2
    private AgreementSigningServiceImpl2 agreementSigningServiceV2;
    /**
     * Holds presigned flags, agree type, agreement policies, CMP agree and disagree lists, the KR
     * value and the device and user sync flags that drive checkAgreementsPendingSigning and
     * sign(listener).
     */
    private AgreementSigningStateRecord agreementSigningState;
    /**
     * Passed to every V2 service instance, including the ones setCompatProxy creates, so all of
     * them work against this one cacher.
     */
    private AgreementSigningDataCacher agreementSigningCache;
    /**
     * Attached to guardian-verification results and handed to the signing controller;
     * setCompatProxy gives it its token and identity source.
     */
    private GuardianVerification guardianVerification;



    /**
     * Builds the default wiring; gameId is stored only for the signing controller, while the other
     * calls take the game id from compatProxy.
     */
    public GPCAgreementSigningImpl(String gameId) {
        localStorage = new LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE);

        this.gameId = gameId;
        this.compatProxy = new GPCAgreementSigningDefaultCompatProxy();
        this.agreementSigningState = new AgreementSigningStateRecord();
        this.agreementSigningCache = new AgreementSigningDataCacher();
        this.agreementSigningService = MiscFactory.getAgreementSigningService();
        // The V2 service receives the shared cacher so signing data cached by
        // checkAgreementsPendingSigning and sign(listener) goes into the same object it uses.
        this.agreementSigningServiceV2 = new AgreementSigningServiceImpl2(this.agreementSigningCache);
        this.guardianVerification = new GPCGuardianVerification();
    }

    @Override
    public void checkAgreementsPendingSigning(final GPCCheckAgreementsPendingSigningListener listener) {
        // Delegates with a null source map to the two-argument overload, which holds all the
        // postponement logic.
        checkAgreementsPendingSigning(null, listener);
    }

    @Override
    public void checkCOPPAStatus(final String ssoToken, final GPCCheckCOPPAStatusListener listener) {
        // The token is passed through unchanged; the wrapper only logs each outcome and forwards
        // it.
        agreementSigningServiceV2.checkCOPPAStatus(ssoToken, new GPCCheckCOPPAStatusListener() {
            @Override
            public void onFailure(GPCException exception) {
                // The try around the game's callback keeps an exception thrown by the listener
                // from propagating into the service code that invoked this callback; it is logged
                // as a game-side failure instead.
                try {
                    String out = "checkCOPPAStatus onFailure: " + exception.getReadableUniqueCode();
                    LogUtils.d(TAG, out);
                    listener.onFailure(exception);

                } catch (Exception e) {
                    LogUtils.e(TAG, "failed in game", e);
                }
            }

            @Override
            public void onSuccess(GPCCOPPAStatus status) {
                try {
                    // A null status throws here before the listener is reached; that exception is
                    // caught below and the game listener is not called.
                    String out = "checkCOPPAStatus onSuccess, PopUp:" + status.getPopUp() + ", url:" + status.getPopUpUrl();
                    LogUtils.d(TAG, out);
                    listener.onSuccess(status);

                } catch (Exception e) {
                    LogUtils.e(TAG, "failed in game", e);
                }
            }
        });
    }

    @Override
    public void presigned(GPCAgreementSigningFile file) {
        // Records a plain consent without any network call; sign(listener) later uploads it
        // through signNormal because agree type 1 falls into its default branch. The event code
        // passed to the logger matches the agree type.
        LogUtils.i(TAG, "[CMP] presigned file:" + file.toString());
        SDKEventHelper.Companion.logAgreementsigningConsentmodePresigned(1, toAgreementsJson(file.getAgreements()), null, null);
        agreementSigningState.setAgreePoliciesState(file.getAgreements());
        agreementSigningState.setAgreeType(1);
        // Runs after the state is set so the presigned flag refers to the consent just stored.
        cacheCommonState();
    }

    @Override
    public void presignedEUSpecialConditions(GPCAgreementSigningFile file, List<String> agree, List<String> disagree) {
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions file:" + file.toString());
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions agrees:" + agree);
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions disagrees:" + disagree);
        // Event type 3 carries both the agreement list and the consent JSON built from the two new
        // lists.
        SDKEventHelper.Companion.logAgreementsigningConsentmodePresigned(3, toAgreementsJson(file.getAgreements()),  toConsentJson(agree, disagree), null);

        agreementSigningState.setAgreePoliciesState(file.getAgreements());

        // Merges the new choices into the stored lists: every id named in either new list is first
        // removed from both stored lists, then re-added on the side it was chosen for, so an id
        // can move sides without appearing twice. Example: stored agree [a,b], disagree [c]; new
        // agree [c], disagree [a] give agree [b,c], disagree [a].
        List<String> agreeCache = agreementSigningState.getCMPAgrees();
        List<String> disagreeCache = agreementSigningState.getCMPDisagrees();
        // A null or empty input list adds nothing here, so the stored entries it would have
        // replaced stay as they are.
        List<String> allAlgorithmCache = new ArrayList<>();
        if (agree != null && agree.size() > 0){
            allAlgorithmCache.addAll(agree);
        }
        if (disagree != null && disagree.size() > 0){
            allAlgorithmCache.addAll(disagree);
        }
        for (String item: allAlgorithmCache) {
            agreeCache.remove(item);
            disagreeCache.remove(item);
        }

        if (agree != null && agree.size() > 0){
            agreeCache.addAll(agree);
        }
        if (disagree != null && disagree.size() > 0){
            disagreeCache.addAll(disagree);
        }
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions cache agree:" + agreeCache);
        LogUtils.i(TAG, "[CMP] presignedEUSpecialConditions cache disagree:" + disagreeCache);

        // When a DPS list is configured, ids not in it are dropped from both lists; a null or
        // empty DPS list skips the filter. Continuing the example with DPS [b,c]: agree stays
        // [b,c] and disagree [a] becomes empty.
        List<String> dps = ModulesManager.getLocalConfigManager().getDps();
        if(dps != null && dps.size() > 0){
            // Iterates over a copy because removing from the list being walked by for-each would
            // throw ConcurrentModificationException.
            List<String> agreeTmp = new ArrayList<>(agreeCache);
            if(agreeTmp.size() > 0){
                for (String item :agreeTmp) {
                    if(!dps.contains(item)){
                        agreeCache.remove(item);
                    }
                }
            }
            List<String> disagreeTmp = new ArrayList<>(disagreeCache);
            if(disagreeTmp.size() > 0){
                for (String item :disagreeTmp) {
                    if(!dps.contains(item)){
                        disagreeCache.remove(item);
                    }
                }
            }
        }

        // The merged, filtered lists are stored before the agree type is set to 3, which makes
        // sign(listener) send them through signEU.
        agreementSigningState.setCMPAgrees(agreeCache);
        agreementSigningState.setCMPDisagrees(disagreeCache);
        agreementSigningState.setAgreeType(3);
        cacheCommonState();
    }

    @Override
    public void presignedKRSpecialConditions(GPCAgreementSigningFile file,int krValue) {
        LogUtils.i(TAG, "[CMP] presignedKRSpecialConditions file:" + file.toString());
        LogUtils.i(TAG, "[CMP] presignedKRSpecialConditions value:" + krValue);
        // Event type 2 carries the KR value as a string in the last argument and no consent JSON.
        SDKEventHelper.Companion.logAgreementsigningConsentmodePresigned(2, toAgreementsJson(file.getAgreements()), null,  String.valueOf(krValue) );

        agreementSigningState.setAgreePoliciesState(file.getAgreements());
        // Kept for sign(listener), which sends it through signKO when the agree type is 2.
        agreementSigningState.setKRSpecialConditionValue(krValue);
        agreementSigningState.setAgreeType(2);
        cacheCommonState();
    }

    @Override
    public void requestAssignedAgreements(final GPCAssignedAgreementsRequestListener listener) {

        // Serves the in-memory copy only when it holds at least one agreement; a null or empty
        // result is requested again on the next call.
        if (assignedAgreements != null && assignedAgreements.getAgreements() != null
                && assignedAgreements.getAgreements().size() > 0) {
            listener.onResponse(GPCException.noneException(), assignedAgreements);
        } else {
            agreementSigningService.requestAssignedAgreementsForSetting(new GPCAssignedAgreementsRequestListener() {
                @Override
                public void onResponse(GPCException exception, GPCAssignedAgreements data) {
                    // Cached whatever the exception reports; the non-empty check above alone
                    // decides whether it is reused.
                    assignedAgreements = data;
                    listener.onResponse(exception, data);
                }
            });
        }
    }

    @Override
    public void requestStatus(final GPCStatusRequestListener listener) {

        // signed within the last 24 hours: no request needed
        if (System.currentTimeMillis() - localStorage.readLong(lastSigningTimestampKey(compatProxy)) <= 86400000L){
            GPCAgreementSigningStatus gpcAgreementSigningStatus = new GPCAgreementSigningStatus();
            gpcAgreementSigningStatus.setPopUp(0);
            gpcAgreementSigningStatus.setAgreementSigningStatusValue(3);
            listener.onResponse(GPCException.noneException(), gpcAgreementSigningStatus);
            return;
        }

        // Past the shortcut a web token is required; an empty token ends the request with an error
        // and a null status.
        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {
                if (TextUtils.isEmpty(webSSOToken)) {
                    GPCException ex = GPCException.exception("320105", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    listener.onResponse(ex, null);
                } else {
                    // The DPS ids go to the server as one comma-separated string, so [a,b] is sent
                    // as a,b.
                    String dps = TextUtils.join(",", ModulesManager.getLocalConfigManager().getDps());
                    agreementSigningServiceV2.checkAgreementsPendingSigning(webSSOToken, dps, null, new GPCStatusRequestListener() {
                        @Override
                        public void onResponse(final GPCException exception, final GPCAgreementSigningStatus data) {
                            // Failures and null responses are sent to the event log; the listener
                            // still receives the same pair below.
                            if(exception.isOccurred() || data == null){
                                SDKEventHelper.Companion.logAgreementsigningConsentmodeCheckResult(exception.getReadableUniqueCode(), exception.getSituation());
                            }
                            // Only status value 1 refreshes the timestamp, which enables the
                            // shortcut above for the following day.
                            if(data != null && data.getAgreementSigningStatusValue() == 1){
                                LogUtils.i(TAG, "[CMP] request status update lastsining time");
                                //更新LastSigningTimestamp
                                localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                            }
                            // Attaches the current guardianVerification to the childhood part so
                            // the game can drive verification from the result; each level is
                            // null-checked first.
                            if (data != null && data.getGuardianVerification() != null && data.getGuardianVerification().getChildhood() != null) {
                                data.getGuardianVerification().getChildhood().setGuardianVerification(guardianVerification);
                            }
                            listener.onResponse(exception, data);
                        }
                    });
                }
            }
        });


    }

    @Override
    public void restoreAllAgreements(final GPCRestoreAllAgreementsListener listener) {
        LogUtils.i(TAG, "[CMP] restoreAllAgreements.");
        // Pass-through to the V2 service with logging; no local state changes.
        agreementSigningServiceV2.restoreAllAgreements(new GPCRestoreAllAgreementsListener() {
            @Override
            public void onFailure(GPCException exception) {
                LogUtils.e(TAG, "[CMP] restoreAllAgreements onFailure " + exception.getReadableUniqueCode());
                listener.onFailure(exception);
            }

            @Override
            public void onSuccess(List<GPCAgreement> agreements) {
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess :" + agreements);
                listener.onSuccess(agreements);
            }
        });
    }

    @Override
    public void restoreAssignedAgreements(final GPCRestoreAssignedAgreementsListener listener) {
        LogUtils.i(TAG, "[CMP] restoreAssignedAgreements.");
        agreementSigningServiceV2.restoreAssignedAgreements(new GPCRestoreAssignedAgreementsListener() {
            @Override
            public void onFailure(GPCException exception) {
                LogUtils.e(TAG, "[CMP] restoreAssignedAgreements onFailure " + exception.getReadableUniqueCode());
                listener.onFailure(exception);
            }

            @Override
            public void onSuccess(GPCAgreementSigningInSetting inSetting, List<String> agrees, List<String> disagrees) {
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess inSetting :" + inSetting);
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess agree :" + agrees);
                LogUtils.i(TAG, "[CMP] restoreAssignedAgreements onsuccess disagree :" + disagrees);
                // Stores the restored agreements under the current user id, which
                // updateUserConsent later reads back through getAgreePoliciesForUser; a current
                // session is required here.
                if (inSetting != null && inSetting.getAgreementSigningFile() != null
                        && inSetting.getAgreementSigningFile().getAgreements() != null) {
                    String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                    agreementSigningState.setAgreePoliciesForUser(userId, inSetting.getAgreementSigningFile().getAgreements());
                }
                // Returns the locally recorded CMP lists rather than the agrees and disagrees the
                // service supplied, which are only logged.
                listener.onSuccess(inSetting, agreementSigningState.getCMPAgrees(), agreementSigningState.getCMPDisagrees());
            }
        });
    }

    @Override
    public void setCOPPAVerificationParams(GPCCOPPAVerificationParams params) {
        // Only stored; it takes effect the next time showCOPPAPanel builds a panel.
        coppaParams = params;
    }


    @Override
    public void setCompatProxy(GPCAgreementSigningCompatProxy compatProxy) {
        // A null proxy is ignored and the current wiring stays in place.
        if (compatProxy == null) {
            return;
        }
        LogUtils.d(TAG, "setCompatProxy");
        this.compatProxy = compatProxy;
        // Both services are recreated: V1 becomes a directly constructed
        // AgreementSigningServiceImpl instead of the MiscFactory one, and V2 keeps the shared
        // cacher. Settings applied to the earlier V2 instance, such as setTimeout, are not passed
        // to the new one.
        this.agreementSigningService = new AgreementSigningServiceImpl();
        this.agreementSigningServiceV2 = new AgreementSigningServiceImpl2(this.agreementSigningCache);
        // Controllers already handed out are switched to the new services and proxy; ones not yet
        // created get them from signing() and termination().
        if (signingController != null) {
            signingController.setAgreementSigningService(this.agreementSigningService);
            signingController.setAgreementSigningServiceV2(this.agreementSigningServiceV2);
            signingController.setAgreementSigningCompatProxy(compatProxy);
            //setGuardianVerification
            signingController.setGuardianVerification(this.guardianVerification);
        }

        if (terminationController != null) {
            terminationController.setAgreementSigningService(this.agreementSigningService);

            terminationController.setAgreementSigningServiceV2(this.agreementSigningServiceV2);
            terminationController.setAgreementSigningCompatProxy(compatProxy);
        }
        // set guardianVerificationCompatProxy
        guardianVerification.setGuardianVerificationCompatProxy(new GPCGuardianVerificationCompatProxy() {

            @Override
            public String getGameId() {
                return compatProxy.getGameId();
            }

            @Override
            public void getSSOTokenForWeb(GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener listener) {
                // Wraps the caller's listener and forwards the exception and token unchanged.
                compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                    @Override
                    public void onComplete(GPCSSOTokenException exception, String s) {
                        listener.onComplete(exception, s);
                    }
                });
            }

            @Override
            public String getUserId() {
                return compatProxy.getUserID();
            }
        });
    }


    //cmp v2
    @Override
    public void setGuardianVerification(GuardianVerification guardianVerification) {
        LogUtils.d(TAG, "setGuardianVerification");
        // Only the field changes. A signing controller created earlier keeps the previous instance
        // until setCompatProxy runs again, while signing(), requestStatus and
        // requestGuardianVerificationState use the new one from now on.
        this.guardianVerification = guardianVerification;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        LogUtils.i(TAG, "[CMP] setTimeout "+ timeoutMillis);
        // Applies only to the V2 instance held at this moment.
        agreementSigningServiceV2.setTimeout(timeoutMillis);
    }
    @Override
    public void showCOPPAPanel(Context context, String url, GPCCOPPAVerificationPanelListener panelListener) {
        // Passes an empty token, which the full overload replaces with the session's web SSO
        // token.
        showCOPPAPanel(context, url, "", panelListener);
    }

    @Override
    public void showCOPPAPanel(Context context, String url, String ssoToken, final GPCCOPPAVerificationPanelListener panelListener) {

        // The panel's constructor casts the context to Activity, so callers must pass an Activity.
        coppaPanel = new GPCAgreementSigningImpl.COPPAVerificationPanel(context);
        coppaPanel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do not close it; the page's close
        // button dismisses it, and that fires onClosed through the dismiss listener below.
        coppaPanel.setCancelable(false);
        coppaPanel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (panelListener != null) {
                    panelListener.onClosed();
                }
            }
        });
        coppaPanel.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (panelListener != null) {
                    panelListener.onShow();
                }
            }
        });

        // An empty token falls back to the current session's web token, or to the empty string
        // when there is no session, so the URL still carries a sso_token parameter.
        if (TextUtils.isEmpty(ssoToken)) {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            if (session != null) {
                ssoToken = session.getWebSSOToken();
            } else {
                ssoToken = "";
            }
        }
        // Parameters are set before show() because the panel builds its URL in onCreate, which
        // show() triggers on first display.
        coppaPanel.setParams(coppaParams, url, ssoToken, compatProxy.getGameId());
        coppaPanel.show();
    }

    @Override
    public void sign(final GPCAgreementSigningFile agreementSigningFile, final GPCSigningListener listener) {

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {

                // An empty token fails the call with the listener receiving the error, and nothing
                // is written to storage.
                if (TextUtils.isEmpty(webSSOToken)) {
                    GPCException ex = GPCException.exception("320205", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    listener.onSigned(ex);
                } else {
                    // The timestamp is written as soon as a token arrives without error, before
                    // signNormal reports its result, so the requestStatus shortcut counts from
                    // this moment.
                    if(exception.isNone()){
                        LogUtils.i(TAG, "[CMP] sign update lastsining time");
                        //更新LastSigningTimestamp
                        localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                    }
                    // The caller's listener goes straight to the service and receives the upload
                    // result directly; no local state record is touched.
                    agreementSigningServiceV2.signNormal(webSSOToken, toAgreementsJson(agreementSigningFile.getAgreements()), listener);
                }
            }
        });
    }

    @Override
    public void signKRSpecialConditions(final GPCAgreementSigningFile agreementSigningFile, int krValue, final GPCSigningListener listener) {

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {

                if (TextUtils.isEmpty(webSSOToken)) {
                    GPCException ex = GPCException.exception("320205", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    listener.onSigned(ex);
                } else {
                    if(exception.isNone()){
                        LogUtils.i(TAG, "[CMP] signKRSpecialConditions update lastsining time");
                        //更新LastSigningTimestamp
                        localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                    }
                    // Same flow as sign, with the KR value sent alongside the agreements through
                    // signKO.
                    agreementSigningServiceV2.signKO(webSSOToken, toAgreementsJson(agreementSigningFile.getAgreements()), krValue, listener);
                }
            }
        });
    }

    @Override
    public GPCAgreementSigningController signing() {
        // Created once and reused; the current services, proxy and guardian verification are
        // injected at creation, and setCompatProxy refreshes the first three later.
        if (signingController == null) {
            signingController = new GPCAgreementSigningController(gameId);
            signingController.setAgreementSigningService(agreementSigningService);
            signingController.setAgreementSigningServiceV2(agreementSigningServiceV2);
            signingController.setAgreementSigningCompatProxy(compatProxy);
            signingController.setGuardianVerification(guardianVerification);
        }
        return signingController;
    }

    @Override
    public GPCAgreementTerminationController termination() {
        // Same lazy pattern, but the termination controller is not given guardian verification.
        if (terminationController == null) {
            terminationController = new GPCAgreementTerminationController();
            terminationController.setAgreementSigningService(agreementSigningService);
            terminationController.setAgreementSigningServiceV2(agreementSigningServiceV2);
            terminationController.setAgreementSigningCompatProxy(compatProxy);
        }
        return terminationController;
    }

    //cmp v2
    @Override
    public void updateUserConsent(final List<String> agrees, final List<String> disagrees, final GPCSigningListener listener) {
        LogUtils.i(TAG, "[CMP] updateUserConsent agrees:" + agrees);
        LogUtils.i(TAG, "[CMP] updateUserConsent disagrees:" + disagrees);

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, final String webSSOToken) {

                if (TextUtils.isEmpty(webSSOToken)) {
                    GPCException ex = GPCException.exception("320205", null, null, exception.getException());
                    ex.printReadableUniqueCode();
                    LogUtils.e(TAG, "[CMP] updateUserConsent webSSOToken error.");
                    listener.onSigned(ex);
                } else {
                    // Reads the agreements stored for this user by restoreAssignedAgreements; a
                    // current session is required here.
                    final String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                agreementSigningServiceV2.updateCMP(webSSOToken, toAgreementsJson(agreementSigningState.getAgreePoliciesForUser(userId))
                        , toConsentJson(agrees, disagrees), new GPCSigningListener() {
                    @Override
                    public void onSigned(GPCException exception) {
                        // On success the new lists become the local CMP state, and the user is
                        // marked synced and no longer presigned, the two flags sign(listener)
                        // checks before uploading.
                        if(exception.isNone()) {
                            LogUtils.i(TAG, "[CMP] updateUserConsent success.");
                            String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
                            agreementSigningState.setCMPAgrees(agrees);
                            agreementSigningState.setCMPDisagrees(disagrees);

                            agreementSigningState.setSyncUserState(userId, true);
                            agreementSigningState.setPresignedState(userId, false);
                        }

                        listener.onSigned(exception);
                    }
                });
                }
            }
        });
    }

    @Override
    public void checkAgreementsPendingSigning(Map<String, String> source, final GPCCheckAgreementsPendingSigningListener listener) {

        // A device record that exists but is not synced comes from a presign made without a valid
        // session; the server is not asked and a postponed status is reported until sign(listener)
        // uploads that consent.
        if (agreementSigningState.hasSyncDevice() && !agreementSigningState.isSyncDevice()) {
            LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user has already performed operations without logging in");
            reportPostponedStatus(listener);
            return;
        }

        final GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // The same applies to a logged-in user whose record is unsynced, as set by
        // cacheCommonState or by sign(listener) when it first syncs the device.
        if (session != null && !TextUtils.isEmpty(session.getUserId()) && agreementSigningState.hasSyncUser(session.getUserId()) && !agreementSigningState.isSyncUser(session.getUserId())) {
            LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user has logged in and has performed operations");
            reportPostponedStatus(listener);
            return;
        }


        // Runs through the signing controller, which is created here on first use.
        signing().checkAgreementsPendingSigning(source, new GPCStatusRequestListener() {
            @Override
            public void onResponse(final GPCException exception, final GPCAgreementSigningStatus data) {
                if (!exception.isOccurred() && data != null) {
                    LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning status:" + data);
                    //归一化，把consent的agree和disagree的值，更新到agreementSigningStateRecord
                    if(data.getConsents() != null){
                        agreementSigningState.setCMPAgrees(data.getConsents().getAgrees());
                        agreementSigningState.setCMPDisagrees(data.getConsents().getDisagrees());
                    }

                    // Chooses what to return: both local lists non-empty give those lists;
                    // otherwise an EU region gives null for both; otherwise agree is the DPS list
                    // and disagree stays an empty list. Example: local agrees [a], no disagrees,
                    // region US give agree = DPS list and disagree = [].
                    List<String> agree = new ArrayList<>();
                    List<String> disagree = new ArrayList<>();
                    if(agreementSigningState.hasCMPAgreeItems() && agreementSigningState.hasCMPDisagreeItems()){
                        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning hasCMPAgreeItems && hasCMPDisagreeItems");

                        agree = agreementSigningState.getCMPAgrees();
                        disagree = agreementSigningState.getCMPDisagrees();
                    }else if("EU".equals(data.getUserRegion())){
                        agree = null;
                        disagree = null;
                    }else{
                        // Get from dps
                        agree = ModulesManager.getLocalConfigManager().getDps();
                    }

                    // Status value 1 caches signing data for the session user; with no session
                    // nothing is cached.
                    if(data.getAgreementSigningStatusValue() == 1 && session != null){
                        agreementSigningCache.cacheSigningDataForUser(session.getUserId());
                    }

                    LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning agrees:" + agree);
                    LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning disagrees:" + disagree);
                    listener.onSuccess(data, agree, disagree);

                } else {
                    LogUtils.e(TAG, "[CMP] checkAgreementsPendingSigning:" + exception.getReadableUniqueCode());
                    SDKEventHelper.Companion.logAgreementsigningConsentmodeCheckResult(exception.getReadableUniqueCode(), exception.getSuggestion());

                    // A failed check still reports a postponed status when any sync record exists
                    // for the device or the session user, keeping stored consent usable through a
                    // failed check; only with no record does the failure reach the listener.
                    if (agreementSigningState.hasSyncDevice() || (session != null && agreementSigningState.hasSyncUser(session.getUserId()))) {
                        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning:The user hasSyncDevice || hasSyncUser");
                        reportPostponedStatus(listener);
                    } else {
                        listener.onFailure(exception);
                    }
                }
            }
        });
    }

    /**
     * COPPA: fetches the web SSO token and checks the COPPA status with it.
     */
    @Override
    public void checkCOPPAStatus(final GPCCheckCOPPAStatusListener listener) {

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String webSSOToken) {
                // A token error becomes a COPPA failure; otherwise the token, even if empty, goes
                // to the two-argument checkCOPPAStatus above.
                if (exception.isOccurred()) {
                    LogUtils.e(TAG, "get ssotoken failed.", exception.getException());
                    listener.onFailure(GPCException.exception("321105", null, "20", exception.getException()));
                    return;
                }

                checkCOPPAStatus(webSSOToken, listener);
            }
        });
    }

    @Override
    public void requestGuardianVerificationState(final GPCGuardianVerificationRequestListener listener) {

        final GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // Uses the session's stored web token instead of asking compatProxy, falling back to an
        // empty string when there is no session or no token.
        String ssoToken = (session != null && session.getWebSSOToken() != null) ? session.getWebSSOToken() : "";

        agreementSigningService.requestGuardianVerificationState(ssoToken, new GPCGuardianVerificationRequestListener() {
            @Override
            public void onResponse(GPCException exception, GPCAgreementSigningGuardianVerification data) {
                // Attaches the current guardianVerification to the childhood part before
                // forwarding.
                data.getChildhood().setGuardianVerification(guardianVerification);
                listener.onResponse(exception, data);
            }
        });
    }

    @Override
    public void sign(GPCSigningListener listener) {
        // The checks and the upload start on the NetworkExcutor, so the listener is called from
        // that executor or from the service callback, not from the caller's thread.
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {

                final GPCSession session = GPCSessionManager.sharedInstance().currentSession();
                // Without a valid session nothing is uploaded and the listener receives an error.
                if (session == null || !session.isValid()) {
                    GPCException gpcException = GPCException.exception("321001");
                    listener.onSigned(gpcException);
                    return;
                }

                LogUtils.i(TAG, "[CMP] sign v2:" + session.getUserId());

                // No device record and no user record mean nothing was presigned or synced, so
                // there is nothing to upload and the call succeeds.
                if (!agreementSigningState.hasSyncDevice() && !agreementSigningState.hasSyncUser(session.getUserId())) {
                    LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 1.");
                    //default end
                    listener.onSigned(GPCException.noneException());
                    return;
                }

                //设备
                if (!agreementSigningState.isSyncDevice()) {
                    LogUtils.i(TAG, "[CMP] sign v2:isSyncDevice.");
                    agreementSigningState.setSyncDeviceState(true);
                    agreementSigningState.setSyncUserState(session.getUserId(), false);
                }

                //用户检查签名
                if (agreementSigningState.isSyncUser(session.getUserId())) {
                    LogUtils.i(TAG, "[CMP] sign v2:isSyncUser.");
                    LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 3.");
                    //default end
                    listener.onSigned(GPCException.noneException());
                    return;
                }

                compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
                    @Override
                    public void onComplete(GPCSSOTokenException exception, String webSSOToken) {


                        // An empty token ends with an error and leaves the sync flags as set
                        // above.
                        if (TextUtils.isEmpty(webSSOToken)) {
                            LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 2.");
                            GPCException ex = GPCException.exception("320205", null, null, exception.getException());
                            ex.printReadableUniqueCode();
                            listener.onSigned(ex);
                            return;
                        }

                        // Shared completion for all three upload paths: on success it refreshes
                        // the timestamp, marks the user synced and clears the stored policies; the
                        // outer listener receives the result in every case.
                        final GPCSigningListener signingListener = new GPCSigningListener() {
                            @Override
                            public void onSigned(GPCException exception) {
                                if (exception.isNone()) {
                                    LogUtils.i(TAG, "[CMP] sign v2 update lastsining time");
                                    //更新LastSigningTimestamp
                                    localStorage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis());
                                    LogUtils.i(TAG, "[CMP] sign v2:setSyncUserState " + session.getUserId());

                                    agreementSigningState.setSyncUserState(session.getUserId(), true);
                                    agreementSigningState.setAgreePoliciesState((List<GPCAgreement>) null);
                                }
                                LogUtils.i(TAG, "[CMP] sign v2:onSigned for the condition 4.");
                                listener.onSigned(exception);
                            }
                        };

                        // Read before the presigned flags move below and used to pick the upload
                        // path.
                        final int agreeType = agreementSigningState.getAgreeType();
                        LogUtils.i(TAG, "[CMP] sign v2:getAgreeType " + agreeType);

                        final List<GPCAgreement> agreements = agreementSigningState.getAgreePoliciesState();
                        LogUtils.i(TAG, "[CMP] sign v2:getAgreePoliciesState " + agreements);

                        // Consent presigned under the empty key, that is without a session, is
                        // moved to the current user so the check below finds it.
                        if(agreementSigningState.isPresigned("")){
                            LogUtils.i(TAG, "[CMP] agreementSigningStateRecord.IsPresigned");
                            agreementSigningState.setPresignedState("", false);
                            agreementSigningState.setPresignedState(session.getUserId(), true);
                        }

                        // Nothing presigned for this user: succeed without uploading.
                        if (!agreementSigningState.isPresigned(session.getUserId())) {
                            LogUtils.i(TAG, "[CMP] !agreementSigningStateRecord.IsPresigned():" + session.getUserId());
                            //没有签名,结束,直接跑SDK主流程
                            listener.onSigned(GPCException.noneException());
                            return;
                        }

                        // Caches signing data for the user before the upload starts.
                        agreementSigningCache.cacheSigningDataForUser(session.getUserId());
                        final String parameters = toAgreementsJson(agreements);

                        // Type 2 from presignedKRSpecialConditions goes through signKO with the
                        // stored value, type 3 from presignedEUSpecialConditions through signEU
                        // with the consent JSON, and any other value, including type 1 from
                        // presigned, through signNormal.
                        if(agreeType == 2){
                            int krValue = agreementSigningState.getKRSpecialConditionValue();
                            SDKEventHelper.Companion.logAgreementsigningConsentmodeSigned(agreeType, parameters, null, String.valueOf(krValue) );
                            agreementSigningServiceV2.signKO(webSSOToken, parameters, krValue, signingListener);

                        }else if(agreeType == 3){
                            List<String> agree = agreementSigningState.getCMPAgrees();
                            List<String> disagree = agreementSigningState.getCMPDisagrees();

                            final String consent = toConsentJson(agree, disagree);
                            SDKEventHelper.Companion.logAgreementsigningConsentmodeSigned(agreeType, parameters, consent, null);
                            agreementSigningServiceV2.signEU(webSSOToken, parameters, consent, signingListener);

                        }else{
                            SDKEventHelper.Companion.logAgreementsigningConsentmodeSigned(agreeType, parameters, null, null);
                            agreementSigningServiceV2.signNormal(webSSOToken, parameters, signingListener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the answer used when the server check is skipped or fails: popUp 0, status value 3
     * and the stored region, with agrees from the local CMP list or else the DPS list, and
     * disagrees from the local list or else null.
     */
    private void reportPostponedStatus(GPCCheckAgreementsPendingSigningListener listener) {
        GPCAgreementSigningStatus data = new GPCAgreementSigningStatus();
        data.setPopUp(0);
        data.setUserRegion(agreementSigningState.getUserRegion());
        data.setAgreementSigningStatusValue(3);

        //get from cmp
        List<String> agree = null;
        List<String> disagree = null;


        if(agreementSigningState.hasCMPAgreeItems()){
            agree = agreementSigningState.getCMPAgrees();
        }else{
            // Get from dps
            agree = ModulesManager.getLocalConfigManager().getDps();
        }

        if(agreementSigningState.hasCMPDisagreeItems()){
            disagree = agreementSigningState.getCMPDisagrees();
        }

        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned status popup:" + data.getPopUp());
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned status value:" + data.getAgreementSigningStatusValue());
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned agrees:" + (agree));
        LogUtils.i(TAG, "[CMP] checkAgreementsPendingSigning postphoned disagrees:" + (disagree) );
        listener.onSuccess(data, agree, disagree);
    }


    /**
     * Called by each presign method after it has stored its state.
     */
    private void cacheCommonState() {
        final GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // A null session counts as invalid. A valid session records presigned state for
        // the user. Otherwise it goes under the empty key and marks the device unsynced, and
        // sign(listener) later moves it to the user.
        if(session != null && session.isValid()){
            agreementSigningState.setPresignedState(session.getUserId(), true);
            // Marking the user unsynced makes sign(listener) upload the new consent and makes
            // checkAgreementsPendingSigning postpone until then.
            agreementSigningState.setSyncUserState(session.getUserId(), false);
            LogUtils.i(TAG, "[CMP] presignedCacheCommonState session invalid. the user id:" + session.getUserId());
        }else{
            LogUtils.i(TAG, "[CMP] presignedCacheCommonState session valid. the user id:" + (session != null ? session.getUserId() : ""));
            agreementSigningState.setPresignedState("", true);
            // The unsynced device record is what makes checkAgreementsPendingSigning postpone and
            // sends sign(listener) into its device branch.
            agreementSigningState.setSyncDeviceState(false);
        }
    }



    /**
     * Maps each agreed id to 1 and each disagreed id to 0; disagrees are written second, so an id
     * in both lists ends as 0. Example: agrees [x], disagrees [x,y] give {"x":0,"y":0}. A null
     * list throws inside the try, which is caught, so the entries put so far are returned; null
     * agrees give {}.
     */
    private String toConsentJson(List<String> agrees, List<String> disagrees) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int index = 0; index < agrees.size(); index++) {
                jsonObject.put(agrees.get(index), 1);
            }

            for (int index = 0; index < disagrees.size(); index++) {
                jsonObject.put(disagrees.get(index), 0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonObject.toString();
    }

    //cmp v2

    private String toAgreementsJson(List<GPCAgreement> gpcAgreements) {
        // A null or empty list yields the empty string, not [].
        String parameter = "";
        if (gpcAgreements == null ||   gpcAgreements.size() == 0) {
            return parameter;
        }
        final StringBuilder builder = new StringBuilder("[");
        final int size = gpcAgreements.size();
        int index = 0;
        // A comma follows every element except the last, so two agreements give [first,second]
        // with no trailing comma.
        for (GPCAgreement a : gpcAgreements) {
            builder.append(toAgreementJson(a));
            if (index < size - 1) {
                builder.append(",");
            }
            index++;
        }
        builder.append("]");
        parameter = builder.toString();
        return parameter;
    }

    private String toAgreementJson(GPCAgreement agreement) {
        // id and innerVersion are written as bare values and version as a quoted string; id 5,
        // version 1.0 and innerVersion 2 give {"id":5,"version":"1.0","innerVersion":2}.
        String jsonString = "{\"id\":" + agreement.getId()
                + ",\"version\":\"" + agreement.getVersion()
                + "\",\"innerVersion\":" + agreement.getInnerVersion() + "}";
        return jsonString;
    }

    /**
     * Full-screen dialog that loads a COPPA verification page into a CommonWebViewLayout placed
     * inside rl_content.
     */
    public static final class COPPAVerificationPanel extends Dialog {

        private RelativeLayout contentLayout;
        private CommonWebViewLayout webViewLayout;
        private GPCCOPPAVerificationParams params;
        private String url;
        private String ssoToken;
        private String gameId;

        public COPPAVerificationPanel(Context context) {
            super(context, R.style.FullScreenDialogTheme);
            // The cast ties the dialog to an Activity, which onCreate also uses as the web view's
            // context.
            setOwnerActivity((Activity) context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gpc_a_misc_coppa_verification_panel);

            contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
            InsetsHelper.enableEdgeToEdge(getWindow());

            webViewLayout = new CommonWebViewLayout(getOwnerActivity());
            contentLayout.addView(webViewLayout);

            // Only the close button acts: it dismisses the dialog, which runs the dismiss listener
            // set by showCOPPAPanel. Page, navigation and error callbacks are left empty.
            webViewLayout.setWebViewState(new GPCWebViewLayout.WebViewState() {
                @Override
                public void closeButtonClickListener() {
                    dismiss();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {

                }
            });

            // Null params leave the layout's defaults; an empty colour or a zero icon id is
            // skipped on its own.
            if (params != null) {
                if (!TextUtils.isEmpty(params.getHeaderBackgroundColor())) {
                    webViewLayout.setHeaderViewBackgroundColor(params.getHeaderBackgroundColor());
                }
                if (params.getBackBtnIcon() != 0) {
                    // The back-button icon id is applied as the layout's background resource.
                    webViewLayout.setBackgroundResource(params.getBackBtnIcon());
                }
            }

            // No extra headers are sent; the token and game id travel only in the query string, so
            // url U, token t and game g load U?sso_token=t&game_id=g.
            Map<String, String> extraHeaders = new HashMap<>();
            webViewLayout.loadUrl(url + "?sso_token=" + ssoToken + "&game_id=" + gameId, extraHeaders);
        }

        /**
         * Only stores the values; onCreate reads them when the dialog is first shown.
         */
        public void setParams(GPCCOPPAVerificationParams params, String url, String ssoToken, String gameId) {
            this.params = params;
            this.url = url;
            this.ssoToken = ssoToken;
            this.gameId = gameId;
        }
    }
}
