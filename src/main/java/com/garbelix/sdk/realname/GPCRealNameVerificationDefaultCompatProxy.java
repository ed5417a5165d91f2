package com.garbelix.sdk.realname;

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
        return new HashMap<>(ModulesManager.serviceFactory().getCommonWebViewRequestHeaders());
    }

    @Override
    public void getSSOTokenForWeb(final GPCGetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onComplete(new GPCSSOTokenException(GPCException.exception("1001")), null);
            return;
        }
        session.requestSSOTokenForWeb("GPCSDK_REALNAME_VERIFICATION", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String ssoToken) {
                listener.onComplete(exception, ssoToken);
            }
        });
    }
}
