package com.garbelix.sdk.agreementsigning;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.error.GPCException;

/**
 * 用户协议签署的兼容代理（默认实现）。
 * Reads the configuration and the current session on every call. Without a session the user id
 * is null (the timestamp key then ends in "null") and the token listener gets error 1001 with a
 * null token.
 */
public class GPCAgreementSigningDefaultCompatProxy implements GPCAgreementSigningCompatProxy {

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getUserID() {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        return session == null ? null : session.getUserId();
    }

    @Override
    public void getSSOTokenForWeb(final GPCGetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onComplete(new GPCSSOTokenException(GPCException.exception("1001")), null);
            return;
        }
        session.requestSSOTokenForWeb("GPCSDK_AGREEMENT_SIGNING", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String ssoToken) {
                listener.onComplete(exception, ssoToken);
            }
        });
    }
}
