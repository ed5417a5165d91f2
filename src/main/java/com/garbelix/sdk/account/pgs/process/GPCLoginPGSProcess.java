/*
 * Runs the login flow for an existing Google PGS account. invoke requests an authentication
 * profile from GPCPGSHelper, and canPopUp decides whether a sign-in prompt may appear. With a
 * non-empty auth code it calls helper.loginGooglePGS and relays that result unchanged to the
 * stored listener. A null profile or an empty auth code is logged as a failed pop-up and reported
 * as a 117201 exception wrapping the helper's exception, with a null result. The steps match the
 * create-and-login process except for the final helper call, and the setter must run before
 * invoke.
 */
package com.garbelix.sdk.account.pgs.process;

import android.text.TextUtils;

import com.garbelix.sdk.account.pgs.helper.GPCGetGooglePGSAuthenticationProfileResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCLoginGooglePGSResultListener;
import com.garbelix.sdk.account.pgs.helper.GPCPGSHelper;
import com.garbelix.sdk.account.pgs.helper.bean.GPCGetGooglePGSAuthenticationProfileResult;
import com.garbelix.sdk.account.pgs.helper.bean.GPCPGSLoginResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class GPCLoginPGSProcess implements IGPCPGSProcess {

    public static final String TAG = "GPCLoginPGSProcess";

    public GPCPGSHelper helper;
    public GPCLoginGooglePGSResultListener listener;

    /**
     * False by default; it is read once, when invoke builds the profile request.
     */
    public boolean canPopUp = false;

    public GPCLoginPGSProcess(GPCPGSHelper helper, GPCLoginGooglePGSResultListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void invoke() {
        LogUtils.i(TAG, "invoke");
        final String processId = "login_pgs";
        LogUtils.d(TAG, "canPopUpGooglePGSLogin:" + canPopUp);
        helper.getGooglePGSAuthenticationProfile(canPopUp, null, processId, new GPCGetGooglePGSAuthenticationProfileResultListener() {
            @Override
            public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult result) {
                if (result == null || TextUtils.isEmpty(result.authCode)) {
                    LogUtils.i(TAG, "result == null || TextUtils.isEmpty(result.authCode)");
                    helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", processId);
                    exception.printReadableUniqueCode();
                    if (listener != null) {
                        listener.onLogined(GPCException.exception("117201").underlyingException(exception), null);
                    }
                } else {
                    // The success log records result.playerId, while the failure branch logs an
                    // empty player id.
                    helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), result.playerId, processId);
                    helper.loginGooglePGS(result, new GPCLoginGooglePGSResultListener() {
                        @Override
                        public void onLogined(GPCException exception, GPCPGSLoginResult result) {
                            listener.onLogined(exception, result);
                        }
                    });
                }
            }
        });
    }

    public void setCanPopUpGooglePGSLogin(boolean canPopUpGooglePGSLogin) {
        this.canPopUp = canPopUpGooglePGSLogin;
    }
}
