package com.garbelix.sdk.agreementsigning;

import android.text.TextUtils;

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
        // Read on every call, so a configuration change shows at once.
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getUserID() {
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
        // Success also carries a non-null exception wrapping none, so a listener can call
        // getException() on both paths.
        listener.onComplete(new GPCSSOTokenException(GPCException.noneException()), ssoToken);
    }
}
