/*
 * Default proxy that reads the game id and secret key from the shared configuration and the user
 * id from the current session on every access, so the values reflect state at report time.
 */
package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager

class IGGInGameReportingDefaultCompatProxy : IGGInGameReportingCompatProxy {

    override val secretKey: String?
        get() = IGGConfigurationManager
            .sharedInstance()
            .configuration()
            .secretKey

    override val gameId: String?
        get() = IGGConfigurationManager
            .sharedInstance()
            .configuration()
            .gameId

    override val IGGID: String?
        get() = IGGSessionManager
            .sharedInstance()
            .currentSession()
            .iggId

}
