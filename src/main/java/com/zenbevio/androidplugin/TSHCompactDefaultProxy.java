/*
 * Supplies the TSH compact layer with identity values on top of the SSO token compat proxy. The
 * IGG ID comes from the current session, the game ID from the SDK, and the tag is fixed.
 */
package com.zenbevio.androidplugin;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.tsh.compact.TSHCompactProxy;

public class TSHCompactDefaultProxy extends IGGSSOTokenDefaultCompatProxy implements TSHCompactProxy {

    // game ID
    private String gameId;
    public void SetGameId(String gameId){
        this.gameId = gameId;
    }

    public TSHCompactDefaultProxy() {
        super();
    }

    /**
     * Returns an empty string, not null, when there is no current session or its IGG ID is empty.
     */
    @Override
    public String getIGGID() {
        // 返回当前IGG ID
        if (IGGSessionManager.sharedInstance().currentSession() != null
                && !TextUtils.isEmpty(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
            return IGGSessionManager.sharedInstance().currentSession().getIGGId();
        }
        return "";
    }

    @Override
    public String getGameId() {
        // Read from the SDK on every call.
        return IGGSDK.kungfu().getGameId();
    }

    @Override
    public String getTag() {
        return "IGGSDK_TSH";
    }
}
