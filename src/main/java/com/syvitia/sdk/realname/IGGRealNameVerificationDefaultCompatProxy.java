/*
 * Supplies the real-name module's player ID, game ID and access key by reading the current session
 * and the SDK configuration singletons on each call, so the values follow whichever session is
 * current at that moment. Token fetching is inherited from the SSO default proxy, and the tag is a
 * fixed string.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;

/**
 * Default compatible adapter
 * 
 */
public class IGGRealNameVerificationDefaultCompatProxy extends IGGSSOTokenDefaultCompatProxy implements IGGRealNameVerificationCompatProxy {
    @Override
    public String getIGGId() {
        return IGGSessionManager.sharedInstance().currentSession().getIGGId();
    }

    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getTag() {
        return "IGGSDK_REALNAME_VERIFICATION";
    }
}
