/*
 * Runs the create-then-login flow for a Google PGS account. invoke asks GPCPGSHelper for an
 * authentication profile, and canPopUp decides whether a sign-in prompt may be shown. When a
 * non-empty auth code comes back, invoke passes that profile to helper.createAndLoginGooglePGS and
 * forwards its result unchanged to the stored listener. When the profile is null or its auth code
 * is empty, the failure is logged through sdkLogPopPGSResult. The listener then gets a 117201
 * exception wrapping the helper's exception, with a null login result. canPopUp is read only at
 * the start of invoke, so setCanPopUpGooglePGSLogin must be called before it.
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

public class GPCCreateAndLoginPGSProcess implements IGPCPGSProcess {

    public static final String TAG = "GPCCreateAndLoginPGSProcess";

    public GPCPGSHelper helper;
    public GPCLoginGooglePGSResultListener listener;

    /**
     * Defaults to false, so the profile request disallows the pop-up unless the setter runs first.
     */
    public boolean canPopUp = false;

    public GPCCreateAndLoginPGSProcess(GPCPGSHelper helper, GPCLoginGooglePGSResultListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void invoke() {
        LogUtils.i(TAG, "invoke");
        // The same id tags the profile request and both sdkLogPopPGSResult calls, so their log
        // entries can be matched to this flow.
        final String processId = "create_and_login_pgs";
        LogUtils.d(TAG, "canPopUpGooglePGSLogin:" + canPopUp);
        helper.getGooglePGSAuthenticationProfile(canPopUp, null, processId, new GPCGetGooglePGSAuthenticationProfileResultListener() {
            @Override
            public void onGetted(GPCException exception, GPCGetGooglePGSAuthenticationProfileResult result) {
                if (result == null || TextUtils.isEmpty(result.authCode)) {
                    helper.sdkLogPopPGSResult(false, exception.getReadableUniqueCode(), "", processId);
                    LogUtils.i(TAG, "result == null || TextUtils.isEmpty(result.authCode)");
                    exception.printReadableUniqueCode();
                    if (listener != null) {
                        listener.onLogined(GPCException.exception("117201").underlyingException(exception), null);
                    }
                } else {
                    helper.sdkLogPopPGSResult(true, exception.getReadableUniqueCode(), result.playerId, processId);
                    helper.createAndLoginGooglePGS(result, new GPCLoginGooglePGSResultListener() {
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
