package com.garbelix.sdk.account.verificationcode.compat;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;

/**
 * Default proxy: values come from the shared configuration and the current session at call time.
 */
public class GPCMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy implements GPCMobilePhoneNumberVerficationCodeSenderCompatProxy {
    @Override
    public String getSecretKey() {
        // The configuration must be set before a code is sent. The key is read on every call.
        return GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    /**
     * The session must exist when the sender reads it.
     */
    @Override
    public String getAccesskey() {
        // currentSession must not be null here.
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * The default always uses HTTPS. A game's own proxy may return false.
     */
    @Override
    public boolean isCGIApiUseHttps() {
        return true;
    }
}
