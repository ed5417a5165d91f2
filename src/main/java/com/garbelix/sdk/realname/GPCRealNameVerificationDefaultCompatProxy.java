package com.garbelix.sdk.realname;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Default compatible adapter: reads the current session and the configuration on every call.
 */
public class GPCRealNameVerificationDefaultCompatProxy implements GPCRealNameVerificationCompatProxy {

    @Override
    public String getUserId() {
        // Read at call time, so a later login or logout changes the result.
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    /**
     * The headers the game set for every common web view (Kungfu.setCommonWebViewRequestHeaders).
     */
    @Override
    public Map<String, String> getCommonWebViewRequestHeaders() {
        // A new copy on each call, so callers can change or keep the map without touching the
        // shared headers.
        return new HashMap<>(ModulesManager.serviceFactory().getCommonWebViewRequestHeaders());
    }

    /**
     * The web SSO token that came with the session's access key; 1001 when there is no session or
     * no token.
     */
    @Override
    public void getSSOTokenForWeb(final GPCGetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // A null session and a null or empty token both lead to error 1001 with a null token.
        String ssoToken = session == null ? null : session.getWebSSOToken();
        if (TextUtils.isEmpty(ssoToken)) {
            listener.onComplete(new GPCSSOTokenException(GPCException.exception("1001")), null);
            return;
        }
        // Success is a none-exception together with a non-empty token.
        listener.onComplete(new GPCSSOTokenException(GPCException.noneException()), ssoToken);
    }
}
