package com.garbelix.sdk.eventcollection.internal.client

import android.content.Context

import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils

import java.util.ArrayList

/**
 * Client for game events, using the game prefix and a caller-supplied stream.
 */
class GameEventHubClient ( context: Context,
                           mode : EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
                           stream: IStreamService? = null,
                           triggerManager: UploadingTrigger,
                           filters: ArrayList<EventFilter>? = null,
                           provider: EventPacketContextProvider,
                           ip :String?, gameVersionName: String?)
    : EventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName){

    companion object {
        private const val TAG = "GameEventHubClient"
    }

    /**
     * Buffered events are flushed when the game id changes, without the Normal-mode check used by
     * shouldFlush.
     */
    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        flush()
    }

    override fun onUserIdChanged(olderIGGId: String?, newIGGId: String) {
    }

    /**
     * An empty packet lets the trigger flush events buffered before init.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        shouldFlush(EmptyEventPacket())
    }

    override fun getPrefix() = PREFIX_GAME
}
