package com.garbelix.sdk.agreementsigning.auth;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.error.GPCException;

/**
 * Reads the configuration and the current session on every call; without a session the user id
 * is null and the token request fails with 1001.
 */
public class GPCGuardianVerificationDefaultCompatProxy implements GPCGuardianVerificationCompatProxy {

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getUserId() {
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
        session.requestSSOTokenForWeb("GPCSDK_GUARDIAN_VERIFICATION", new GPCSession.GPCRequestSSOTokenForWebExceptionListener() {
            @Override
            public void onComplete(GPCSSOTokenException exception, String ssoToken) {
                listener.onComplete(exception, ssoToken);
            }
        });
    }
}
