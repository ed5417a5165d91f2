/*
 * Default proxy that fetches the device id, the configuration's secret key, the Android context
 * and the current session from SDK singletons each time it is asked, so the values reflect state
 * at the time of the call.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.utils.modules.ModulesManager;

public class IGGSocialCircleCompatDefaultProxy implements IGGSocialCircleCompatProxy {

    @Override
    public String getDeviceId() {
        return ModulesManager.dataCenterModule().getGuestDeviceId();
    }

    @Override
    public String getPrivateKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public Context getContext() {
        return ModulesManager.getContext();
    }

    @Override
    public IGGSession playerSession() {
        return IGGSessionManager.sharedInstance().currentSession();
    }

}
