/*
 * Supplies the sender's signing key, access key, game id and HTTPS flag, reading them fresh on
 * each call; the sender copies them into its fields when constructed, initialized or given a new
 * proxy.
 */
package com.syvitia.sdk.account.verificationcode.compat;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

/**
 * This class is default proxy.
 *
 */


public class IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy implements IGGMobilePhoneNumberVerficationCodeSenderCompatProxy {

    @Override
    public String getSecretKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        // Unlike the other values, this comes from the current session, not the configuration.
        return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public boolean isCGIApiUseHttps() {
        return IGGConfigurationManager.sharedInstance().configuration().isUMSTransportSecurityEnabled();
    }

}
