package com.garbelix.sdk.eventcollection.internal.packet

import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

class EventPacketContextProvider(val proxy: GPCEventCollectionCompatProxy?) {
    private fun getUserID(): String? {
        return proxy?.iggid
    }

    private fun getGameId(): String? {
        return proxy?.gameId
    }

    private fun getUIID(): String? {
        // UIID and ADID come from GPCIdsManager, not from the proxy.
        return GPCIdsManager.sharedInstance().uiid
    }

    private fun getADID(): String? {
        return GPCIdsManager.sharedInstance().adid
    }

    private fun getUDID(): String? {
        return ModulesManager.dataCenterModule().guestDeviceId
    }

    fun createEventPacketContext(): EventPacketContext {
        // If any getter throws, the error is logged and a context of empty strings is returned
        // instead of an exception.
        try {
            return EventPacketContext(getUserID(), getGameId(), getUIID(), getUDID(), getADID())
        } catch (e: Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
        }
        // Empty strings still appear as keys in the JSON, unlike nulls.
        return EventPacketContext("", "", "", "", "")
    }
}
