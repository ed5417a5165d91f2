package com.garbelix.sdk.eventcollection.internal.client

import android.content.Context

import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.garbelix.sdk.eventcollection.internal.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.DailyDeviceEvent
import com.garbelix.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils

import java.util.ArrayList

/**
 * Client that always writes to its own Kinesis stream built from the default stream config, so
 * callers cannot supply a stream; event names get the SDK prefix.
 */
class DefaultEventHubClient(context: Context,
                     mode : EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
                     triggerManager: UploadingTrigger,
                     filters: ArrayList<EventFilter>? = null,
                     provider: EventPacketContextProvider,
                     ip: String?, gameVersionName: String?):
        EventHubClient(context, mode, AWSDefaultKinesisStream(DefaultStreamConfig()), triggerManager, filters, provider, ip, gameVersionName){

    companion object {
        const val TAG ="DefaultEventHubClient"
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
    }

    override fun onUserIdChanged(olderIGGId: String?, newIGGId: String) {
    }

    /**
     * An empty packet lets the trigger decide whether events buffered before init should be
     * flushed now.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Before each event, the daily device event is sent if its condition holds; a failed device
     * send does not block the caller's event.
     */
    override fun send(event: RawEvent, eventEscalation: GPCEventEscalation, importanceGPC: GPCEventImportance): Boolean {
        // Record the daily device event first when its condition is met
        val deviceEvent = DailyDeviceEvent(context)
        val deviceRawEvent = deviceEvent.generateByCondition()
        if (deviceRawEvent != null) {
            LogUtils.d(TAG, "record device Event")
            // The device record is updated only after a successful send, so a failure is retried
            // on the next send.
            if (super.send(deviceRawEvent, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                deviceEvent.update()
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }
        // The result reflects only the caller's event, not the device event.
        return super.send(event, eventEscalation, importanceGPC)
    }

    override fun getPrefix(): String = PREFIX_SDK

}
