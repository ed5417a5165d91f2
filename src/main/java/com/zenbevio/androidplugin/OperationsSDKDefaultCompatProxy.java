/*
 * Implements OperationsCompatProxy by reading two singletons: GPCConfigurationManager for the game
 * ID and secret key, and GPCSessionManager for the current session's user ID and web token. No
 * field holds any of these values, so each call reflects the configuration and login state at that
 * moment. The token request is the only asynchronous path. Its listener gets an error text with an
 * empty token, or a null error with the token.
 */
package com.zenbevio.androidplugin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Supplies the current user ID, the game ID, the secret key and the web SSO token to OperationsSDK,
 * from the GPC configuration and the current session.
 */
public class OperationsSDKDefaultCompatProxy implements OperationsCompatProxy {

    private static final String TAG = "OperationsSDKDefaultCompatProxy";

    public OperationsSDKDefaultCompatProxy() {
        super();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getSecretKey() {
        return GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public String getUserId() {
        // 返回当前用户 ID
        if (GPCSessionManager.sharedInstance().currentSession() != null
                && !TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            // The session is looked up again for each check, and a missing session or an empty or
            // null ID both fall through to "". This method never returns null.
            return GPCSessionManager.sharedInstance().currentSession().getUserId();
        }
        return "";
    }

    @Override
    public void getSSOTokenForWeb(final GetWebSSOTokenListener listener) {
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            // Without a session the listener is answered at once, on the calling thread, with the
            // literal "no session" error and an empty token.
            listener.onComplete("no session", "");
            return;
        }
        GPCSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb(TAG, new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException exception, String ssoToken) {
                // A failure is reported through the exception's readable unique code, not its
                // message, and the token is always "" in that case.
                if (exception.isOccurred()) {
                    listener.onComplete(exception.getReadableUniqueCode(), "");
                } else {
                    listener.onComplete(null, ssoToken);
                }
            }
        });
    }

    @Override
    public boolean postGlobalMessage(Message msg, Handler.Callback callback) {
        ModulesManager.getGlobalMessage().postGlobalMessage(msg, callback);
        // Returns true once the message is handed to the global message module; the value says
        // nothing about delivery.
        return true;
    }
}
