/*
 * Starts the passport web activity for a login or a binding and turns its result into a callback.
 * login records the request code and listener, picks the scene from the code and launches the
 * activity with a parameter proxy; the host activity must forward its onActivityResult here. Each
 * launch gets at most one callback, because the listener is cleared when a matching result
 * arrives. Page failures are mapped to SDK error codes, and the page's own code is kept as the
 * underlying exception.
 */
package com.garbelix.sdk.account.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.passport.bean.GPCScenario;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.passport.view.GPCPassportParamsDefaultProxy;
import com.garbelix.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * Opens the passport web page for login or binding and turns the page's result into a token or an
 * error for the scene that started it.
 */
public class GPCPassportLoginManager {
    /**
     * Result codes set by GPCPassportWebViewActivity.
     */
    public static final int RESULT_CODE_SUCEESS = 0x4201;
    public static final int RESULT_CODE_FAILED = 0x4202;
    public static final int RESULT_CODE_CANCEL = 0x4203;

    /**
     * Request codes for the two scenes: 16641 for login and 16642 for binding.
     */
    public static final int REQUEST_CODE_LOGIN = 0x4101;
    public static final int REQUEST_CODE_BIND = 0x4102;

    /**
     * Page error codes for a user cancel and for an authorization failure.
     */
    public static final int CANCEL_CODE = 1001;
    public static final int AUTH_FAILED_CODE = 1002;

    /**
     * Extra keys read from the result intent.
     */
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    public static final String KEY_TOKEN = "PASSPORT_TOKEN";
    public static final String KEY_IS_NEW_USER = "GPC_PASSPORT_IS_NEW_USER";

    private static final String TAG = "GPCPassportLoginManager";

    private GPCPassportLoginManagerRequestTokenListener requestListener;
    /**
     * Header colour passed to the page through the parameter proxy.
     */
    private String headerBackground = "#222222";
    // Request code of the pending login; other results are ignored.
    private int requestCode;

    public void login(int requestCode, Activity activity, GPCPassportLoginManagerRequestTokenListener requestTokenListener) {
        requestListener = requestTokenListener;
        this.requestCode = requestCode;

        GPCScenario scenario = GPCScenario.PassportScenarioLogin;
        // Any code other than the bind code opens the login scene; codes that are neither are only
        // logged.
        if (REQUEST_CODE_BIND == requestCode) {
            scenario = GPCScenario.PassportScenarioBinding;
        } else if (REQUEST_CODE_LOGIN != requestCode) {
            LogUtils.e(TAG, "unknown requestCode:" + requestCode);
        }
        boolean forAuditing = GPCConfigurationManager.sharedInstance().configuration().inComplianceReview();
        GPCPassportParamsDefaultProxy paramsProxy = new GPCPassportParamsDefaultProxy(scenario.getScenario(), forAuditing, headerBackground);
        GPCPassportWebViewActivity.startActivityForResult(activity, requestCode, paramsProxy);
    }

    /**
     * 16897 carries the token, 16898 the page's error code, 16899 a cancel. A page error code
     * between 900 and 1000 maps to 114102, 1001 (cancel) to 114103, 1002 to 114104, other codes to
     * 114105, and a missing or non-numeric one to 114101.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // A result without extras is dropped before the listener is touched, so the listener stays
        // pending.
        if (data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode != this.requestCode || requestListener == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Cleared before calling out, so a repeated result for the same code is ignored.
        GPCPassportLoginManagerRequestTokenListener listener = requestListener;
        requestListener = null;

        if (RESULT_CODE_SUCEESS == resultCode) {
            String errorCode = bundle.getString(KEY_EXCEPTION_CODE);
            // The activity also reports a failed page load with this code and "114107".
            if ("114107".equals(errorCode)) {
                listener.onLoginPassportResult(GPCException.exception("114107"), null, false);
                return;
            }
            // A missing token comes through as null, and a missing new-user flag as false.
            listener.onLoginPassportResult(GPCException.noneException(), bundle.getString(KEY_TOKEN), bundle.getBoolean(KEY_IS_NEW_USER));
        } else if (RESULT_CODE_FAILED == resultCode) {
            String errorCode = bundle.getString(KEY_EXCEPTION_CODE);
            GPCException sourceException = GPCException.exception(errorCode);
            int code = parseIntSafety(errorCode);
            String mapped;
            // Examples: "950" gives 114102; "900" and "1000" lie outside the open range and give
            // 114105; "abc" and "0" both parse to 0 and give 114101.
            if (code == 0) {
                mapped = "114101";
            } else if (900 < code && code < 1000) {
                mapped = "114102";
            } else if (code == CANCEL_CODE) {
                mapped = "114103";
            } else if (code == AUTH_FAILED_CODE) {
                mapped = "114104";
            } else {
                mapped = "114105";
            }
            listener.onLoginPassportResult(GPCException.exception(mapped).underlyingException(sourceException), null, false);
        } else if (RESULT_CODE_CANCEL == resultCode) {
            listener.onLoginPassportResult(GPCException.exception("114103").underlyingException(GPCException.exception("114103")), null, false);
        } else {
            // Any other result code, such as the platform's RESULT_CANCELED (0), is reported as
            // 114101.
            listener.onLoginPassportResult(GPCException.exception("114101").underlyingException(GPCException.exception("114101")), null, false);
        }
    }

    /**
     * Null, empty, non-numeric or out-of-range text gives 0 after logging, so 0 stands both for an
     * absent code and for a literal "0".
     */
    public static int parseIntSafety(String str) {
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }
}
