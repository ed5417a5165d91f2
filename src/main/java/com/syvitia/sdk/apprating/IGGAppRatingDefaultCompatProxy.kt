/*
 * Default proxy that reads the IGG id from the current session and the game id from the shared
 * configuration, on every access.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy

class IGGAppRatingDefaultCompatProxy : IGGSSOTokenDefaultCompatProxy(), IGGAppRatingCompatProxy {

    override fun getIGGId(): String {
        // Falls back to an empty string when there is no current session.
        return IGGSessionManager.sharedInstance().currentSession()?.iggId ?: ""
    }

    override val gameId: String
        get() {
            return IGGConfigurationManager.sharedInstance().configuration().gameId
        }

    override fun getTag(): String {
        return super.getTag()
    }
}
