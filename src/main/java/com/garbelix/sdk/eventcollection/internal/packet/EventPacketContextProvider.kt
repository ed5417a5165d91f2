package com.garbelix.sdk.eventcollection.internal.packet

import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

/**
 * Collects the ids every event packet carries: user and game from the proxy, device ids from the
 * id managers.
 */
class EventPacketContextProvider(val proxy: GPCEventCollectionCompatProxy?) {
    private fun getUserID(): String? {
        return proxy?.userID
    }

    private fun getGameId(): String? {
        return proxy?.gameId
    }

    fun getUIID(): String? {
        // UIID, ADID and OAID come from GPCIdsManager, not from the proxy.
        return GPCIdsManager.sharedInstance().uiid
    }

    fun getADID(): String? {
        return GPCIdsManager.sharedInstance().adid
    }

    fun getOAID(): String? {
        return GPCIdsManager.sharedInstance().oaid
    }

    fun getUDID(): String? {
        // The UDID is the guest device id from the data center module, unlike the other ids.
        return ModulesManager.dataCenterModule().guestDeviceId
    }

    fun createEventPacketContext(): EventPacketContext {
        // If any getter throws, the error is logged and a context of empty strings is returned
        // instead of an exception.
        try {
            // A null proxy gives null user and game ids, not an error. The getters run in argument
            // order, and an exception in any of them discards the values already read.
            return EventPacketContext(getUserID(), getGameId(), getUIID(), getUDID(), getADID())
        } catch (e: Exception) {
            LogUtils.e("EventPacketContextProvider", "", e)
        }
        // Empty strings still appear as keys in the JSON, unlike nulls.
        return EventPacketContext("", "", "", "", "")
    }
}
