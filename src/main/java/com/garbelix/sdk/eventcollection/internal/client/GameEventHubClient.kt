/*
 * Concrete client for game events: it uses the game name prefix and, on init, asks the trigger
 * whether to flush without sending a real event.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.content.Context

import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils

/**
 * Client for the game's own events; names get the game prefix.
 */
class GameEventHubClient(
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    service: IStreamService? = null,
    triggerManager: UploadingTrigger, filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider, ip: String?, gameVersionName: String?, gameVersionCode: String?,
    eventLimitConfig: EventLimitConfig?, vipsEventLimitConfig: EventLimitWithIGXIDConfig?,
    compatProxy: GPCEventCollectionCompatProxy
) : EventHubClient(
    context, mode, service, triggerManager, filters, provider, ip, gameVersionName, gameVersionCode,
    eventLimitConfig, vipsEventLimitConfig, compatProxy
) {

    companion object {
        private const val TAG = "GameEventHubClient"
    }

    /**
     * An empty packet lets the trigger decide, with no event of its own, whether the stream should
     * be flushed now; through shouldFlush this can only happen in Normal mode.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        shouldFlush(EmptyEventPacket())
    }

    /**
     * send prepends this to names that lack it, so "score" is written as "game.score".
     */
    override fun getPrefix() = PREFIX_GAME
}
