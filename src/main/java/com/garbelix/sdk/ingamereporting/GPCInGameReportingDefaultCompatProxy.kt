package com.garbelix.sdk.ingamereporting

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager

/**
 * Every getter reads from the shared singletons on each access, so configuration or session
 * changes made after this proxy is created are still seen.
 */
class GPCInGameReportingDefaultCompatProxy : GPCInGameReportingCompatProxy {

    override val gameId: String?
        get() = GPCConfigurationManager
            .sharedInstance()
            .configuration()
            .gameId

    /**
     * This is null when there is no current session. gameId passes on whatever the configuration
     * holds, null included.
     */
    override val userId: String?
        get() = GPCSessionManager
            .sharedInstance()
            .currentSession()
            ?.userId
}
