package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager

/**
 * Reads the configuration and the current session on each access; without a session the user id
 * is empty.
 */
class GPCAppRatingDefaultCompatProxy : GPCAppRatingCompatProxy {

    /**
     * A getter, not a stored value, so a configuration change shows on the next read.
     */
    override val gameId: String
        get() = GPCConfigurationManager.sharedInstance().configuration().gameId

    override val userId: String
        get() = GPCSessionManager.sharedInstance().currentSession()?.userId ?: ""
}
