package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportParamsDefaultProxy;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * Public entry point for IGG Passport login and binding.
 */
public class IGGPassportLoginManager {
    /**
     * Result code returned when the passport login succeeds
     */
    public static final int RESULT_CODE_SUCEESS = 0x4201;
    /**
     * Result code returned when the passport login fails
     */
    public static final int RESULT_CODE_FAILED = 0x4202;
    /**
     * Result code returned when the user cancels the passport login
     */
    public static final int RESULT_CODE_CANCEL = 0x4203;
    /**
     * Request code used for a passport login
     */
    public static final int REQUEST_CODE_LOGIN = 0x4101;
    /**
     * Request code used for binding a passport
     */
    public static final int REQUEST_CODE_BIND = 0x4102;

    /**
     * Values of the error-code extra that onActivityResult treats specially: 1001 is reported as a
     * cancel and 1002 as an authentication failure.
     */
    public static final int CANCEL_CODE = 1001;
    public static final int AUTH_FAILED_CODE = 1002;

    /**
     * Extra keys shared with IGGPassportWebViewActivity.finishWithResult, which writes them;
     * onActivityResult reads them back.
     */
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    public static final String KEY_TOKEN = "IGG_PASSPORT_TOKEN";

    /**
     * Sent as the version parameter of the native-app URI.
     */
    public static final int VERSION = 1;

    private static final String TAG = "IGGPassportLoginManager";

    private IGGPassportLoginManagerRequestTokenListener requestListener;
    private IGGPassportLoginBehavior loginBehavior = IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser;
    /**
     * ARGB header color passed to the web page through IGGPassportParamsDefaultProxy; it must be
     * set before login() to take effect.
     */
    private int headerBackground = 0xff222222;
    // Request code of the pending login, used to match the returned result
    private int requestCode;

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        this.loginBehavior = behavior;
    }

    public void setHeaderBackground(int color) {
        this.headerBackground = color;
    }

    public void login(int requestCode, Activity activity, IGGPassportLoginManagerRequestTokenListener requestTokenListener) {
        requestListener = requestTokenListener;
        this.requestCode = requestCode;

        // A request code other than LOGIN or BIND is only logged and falls back to the login
        // scenario. The code itself is still stored and used for matching in onActivityResult.
        IGGPassportScenario scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        if (REQUEST_CODE_LOGIN == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioLogin;
        } else if (REQUEST_CODE_BIND == requestCode) {
            scenario = IGGPassportScenario.IGGPassportScenarioBinding;
        } else {
            LogUtils.e(TAG, "unknown requestCode:" + requestCode);
        }
        // Compliance-review flag, computed once and used twice: as 1 or 0 in the native URI and as
        // a boolean in the params proxy.
        int for_auditing = IGGConfigurationManager.sharedInstance().configuration().inComplianceReview() ? 1 : 0;
        // The default behavior opens the login page in an in-app web view
        if (this.loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser) {

            IGGPassportParamsDefaultProxy paramsProxy = new IGGPassportParamsDefaultProxy(scenario.getScenario(), for_auditing == 1, headerBackground);
            IGGPassportWebViewActivity.startActivityForResult(activity, requestCode, paramsProxy);
        } else if (this.loginBehavior == IGGPassportLoginBehavior.IGGPassportLoginBehaviorNative) {
            // Query parameter names are kept exactly as spelled here, including secrekey and
            // for_audting.
            String scheme = "igg://igggameassistant/auth?scenario=" + scenario.getScenario()
                    + "&gameid=" + IGGConfigurationManager.sharedInstance().configuration().getGameId()
                    + "&secrekey=" + IGGConfigurationManager.sharedInstance().configuration().getSecretKey()
                    + "&for_audting=" + for_auditing
                    + "&version=" + VERSION;
            Uri uri = Uri.parse(scheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                LogUtils.w(TAG, "\u6ca1\u6709\u5339\u914d\u7684APP\uff0c\u8bf7\u4e0b\u8f7d\u5b89\u88c5", e);
                if (requestTokenListener != null) {
                    IGGException exception = IGGException.exception("114106").underlyingException(IGGException.exception("114106"));
                    requestTokenListener.onLoginIGGPassportResult(exception, null);
                }
            }
        } else {
            LogUtils.w(TAG, "unknow behavior:" + this.loginBehavior);
        }

    }


    /**
     * Must be called from the host activity's onActivityResult. A result with no data or no extras
     * bundle is dropped before any listener call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Not the pending login request
        if (requestCode != this.requestCode) {
            return;
        }
        // Login succeeded
        if (RESULT_CODE_SUCEESS == resultCode) {

            String token = bundle.getString(KEY_TOKEN);

            IGGPassportTokenResult authResult = new IGGPassportTokenResult();
            authResult.setToken(token);

            if (requestListener != null) {
                requestListener.onLoginIGGPassportResult(IGGException.noneException(), authResult);
            }
        }
        // Login failed
        else if (RESULT_CODE_FAILED == resultCode) {
            // The error code arrives as a string. parseIntSafety turns null or non-numeric text
            // into 0, and that case is reported as 114101.
            String errorCode = bundle.getString(KEY_EXCEPTION_CODE);
            IGGException sourceException = IGGException.exception(errorCode);
            int errorCodeTemp = parseIntSafety(errorCode);
            if (errorCodeTemp == 0) {
                if (this.requestListener != null) {
                    requestListener.onLoginIGGPassportResult(IGGException.exception("114101").underlyingException(sourceException), null);
                }
                return;
            }
            String code;
            // Numeric codes are bucketed, each keeping the original code as the underlying
            // exception: 901 to 999 give 114102, 1001 gives 114103, 1002 gives 114104, and any
            // other value, including 900, 1000, negatives and everything above 1002, gives 114105.
            // For example, the web view's load-error code 114107 is above 1000 but is neither 1001
            // nor 1002, so the listener gets 114105 wrapping 114107.
            if (900 < errorCodeTemp && errorCodeTemp < 1000) {
                code = "114102";
                if (requestListener != null) {
                    requestListener.onLoginIGGPassportResult(IGGException.exception(code).underlyingException(sourceException), null);
                }
            } else if (errorCodeTemp > 1000) {
                if (errorCodeTemp == CANCEL_CODE) {// user cancelled the login
                    if (requestListener != null) {
                        requestListener.onLoginIGGPassportResult(IGGException.exception("114103").underlyingException(sourceException), null);
                    }
                    // Like the return after the code-0 case, this return skips the listener reset
                    // at the end of the method.
                    return;
                } else if (errorCodeTemp == AUTH_FAILED_CODE) {
                    code = "114104";
                } else {
                    code = "114105";
                }
                if (requestListener != null) {
                    requestListener.onLoginIGGPassportResult(IGGException.exception(code).underlyingException(sourceException), null);
                }
            } else {
                if (this.requestListener != null) {
                    requestListener.onLoginIGGPassportResult(IGGException.exception("114105").underlyingException(sourceException), null);
                }
            }

        }
        // User cancelled
        else if (RESULT_CODE_CANCEL == resultCode) {
            if (requestListener != null) {
                requestListener.onLoginIGGPassportResult(IGGException.exception("114103").underlyingException(IGGException.exception("114103")), null);
            }
        }
        // Unexpected result code
        else {
            if (requestListener != null) {
                requestListener.onLoginIGGPassportResult(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
            }
        }

        // Clears the listener after dispatch so a later result cannot reach it; the stored
        // requestCode is left as is.
        requestListener = null;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric input. Any
     * exception is logged and 0 is returned, so 0 also stands for a parse failure.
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
