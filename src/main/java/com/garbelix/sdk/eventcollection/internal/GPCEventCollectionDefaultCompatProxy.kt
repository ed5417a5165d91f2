/*
 * Default source of the context ids. The user id comes from the current session and is null when
 * there is no session; the game id is read from the current configuration on each call.
 */
package com.garbelix.sdk.eventcollection.internal

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy

internal class GPCEventCollectionDefaultCompatProxy : GPCEventCollectionCompatProxy {
    override fun getUserID(): String? {
        return GPCSessionManager.sharedInstance().currentSession()?.userId
    }

    override fun getGameId(): String? {
        val configuration: GPCConfiguration = GPCConfigurationManager.sharedInstance().configuration()
        return configuration.gameId
    }
}
