/*
 * Event hub client that writes to the stream cached under EventCollection/default and, before each
 * event, sends a device event when its rule calls for one. It keeps the current activity, which
 * updateActivity replaces and onDestroy clears, and passes it to the device event rule on each
 * send. When the hub starts, it checks the upload triggers once with an empty packet, which adds
 * no events.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context

import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance
import com.garbelix.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.bean.StreamConfig
import com.garbelix.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.device.GeneralGenerativeRule
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils

/**
 * Client used before the app config gives the event hub its streams: it writes to a stream built
 * from the local config's stream settings; event names get the SDK prefix.
 */
class DefaultEventHubClient(
    activity: Activity?,
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    uploadingTrigger: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    eventPacketContextProvider: EventPacketContextProvider,
    ip: String?, gameVersionName: String?, gameVersionCode: String?,
    eventLimitConfig: EventLimitConfig?, igxIdEventLimitConfig: EventLimitWithIGXIDConfig?,
    proxy: GPCEventCollectionCompatProxy,
    streamConfig: StreamConfig
) : EventHubClient(
    context, mode, AWSDefaultKinesisStream(streamConfig), uploadingTrigger, filters, eventPacketContextProvider,
    ip, gameVersionName, gameVersionCode, eventLimitConfig, igxIdEventLimitConfig, proxy
) {

    companion object {
        const val TAG = "DefaultEventHubClient"
    }

    private var activity: Activity? = activity

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The empty packet has count 0 and length 0, so the trigger check can decide whether to
        // flush records already cached without counting a new one.
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Before each event the device event is sent if its rule says so; a failed device send does
     * not block the caller's event.
     */
    override fun send(event: RawEvent, eventEscalation: GPCEventEscalation, importance: GPCEventImportance): Boolean {
        // A new device event and a new rule are built on every send. A null result from
        // generateByCondition means nothing extra is sent.
        val deviceEvent = SDKDeviveEvent(context, GeneralGenerativeRule(context, provider))
        val deviceRawEvent = deviceEvent.generateByCondition(activity)
        if (deviceRawEvent != null) {
            LogUtils.d(TAG, "record device Event")
            // super.send is used so the device event does not pass back through this override.
            // update gets the sent value only when that send reports success.
            if (super.send(deviceRawEvent, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                deviceEvent.update(deviceRawEvent.value)
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }
        // The result reflects only the caller's event, not the device event.
        return super.send(event, eventEscalation, importance)
    }

    override fun updateActivity(activity: Activity?) {
        this.activity = activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the activity after teardown stops this client from holding on to it.
        activity = null
    }

    override fun getPrefix(): String = PREFIX_SDK
}
