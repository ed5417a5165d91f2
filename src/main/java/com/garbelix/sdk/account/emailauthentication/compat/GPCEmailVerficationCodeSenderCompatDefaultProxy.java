package com.garbelix.sdk.account.emailauthentication.compat;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;

/**
 * Default proxy: values come from the shared configuration and the current session at call time.
 */
public class GPCEmailVerficationCodeSenderCompatDefaultProxy implements GPCEmailVerficationCodeSenderCompatProxy {
    @Override
    public String getSecretKey() {
        // Read on each call, not cached.
        return GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    /**
     * Empty when nobody is logged in yet; the requests that need it are made after login.
     */
    @Override
    public String getAccesskey() {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // A session with a null key still returns that null.
        return session == null ? "" : session.getAccesskey();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }
}
