package com.garbelix.sdk.agreementsigning.auth;

import android.text.TextUtils;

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
        // Read on every call; nothing is cached.
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getUserId() {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        return session == null ? null : session.getUserId();
    }

    /**
     * The web SSO token that came with the session's access key; 1001 when there is no session or
     * no token.
     */
    @Override
    public void getSSOTokenForWeb(final GPCGetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // A session without a token fails the same way as no session.
        String ssoToken = session == null ? null : session.getWebSSOToken();
        if (TextUtils.isEmpty(ssoToken)) {
            // The token is null on failure, so callers test the token rather than the exception.
            listener.onComplete(new GPCSSOTokenException(GPCException.exception("1001")), null);
            return;
        }
        // Success also carries a non-null exception wrapping none, so getException() works on both
        // paths.
        listener.onComplete(new GPCSSOTokenException(GPCException.noneException()), ssoToken);
    }
}
