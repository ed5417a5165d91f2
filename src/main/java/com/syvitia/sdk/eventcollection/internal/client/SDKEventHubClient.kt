/*
 * SDK-side client with the "sdk." prefix and a caller-supplied stream. It keeps one device event
 * for its lifetime. Any game-id or IGG-id change sends a device event unconditionally. Init sends
 * one only when generateByCondition yields an event, then consults the trigger with an empty
 * packet. On every path the device event is updated only after the base send returns true.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context

import com.syvitia.sdk.eventcollection.internal.AbstractDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

import java.util.ArrayList

class SDKEventHubClient (context: Context,
                         mode : EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
                         stream: IStreamService? = null,
                         triggerManager: UploadingTrigger,
                         filters: ArrayList<EventFilter>? =  null,
                         provider: EventPacketContextProvider,
                         ip: String?, gameVersionName: String?)
    : EventHubClient(context, mode, stream, triggerManager, filters, provider, ip, gameVersionName){

    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    /**
     * Created once per client from the constructor context and shared by both sending paths.
     */
    private var deviceEvent: IGGDeviceEvent = IGGDeviceEvent(context)

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG, "onIGGIdChanged: $olderIGGId, $newIGGId")
        sendDeviceEvent()
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        sendDeviceEvent();
    }

    /**
     * Goes through the normal send, so the device event is filtered, prefixed and blocked by Close
     * mode like any other event. A false result skips update().
     */
    private fun sendDeviceEvent() {
        if (send(deviceEvent.generate(), AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
            deviceEvent.update()
            LogUtils.d(TAG, "record device Event success.")
        } else {
            LogUtils.e(TAG, "record device Event error!!")
        }
    }

    /**
     * A null from generateByCondition means nothing is sent and update() is not called.
     */
    private fun sendDeviceEventByCondition(){
        var deviceRawEvent : RawEvent? = deviceEvent.generateByCondition();
        if (deviceRawEvent != null) {
            LogUtils.d(TAG, "should send DeviceEvent.")
            if (send(deviceRawEvent, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                deviceEvent.update()
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        } else {
            LogUtils.d(TAG, "should not send DeviceEvent!")
        }
    }
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // The device event's own send already runs a trigger check after writing. The empty-packet
        // check that follows consults the trigger once more, even when no device event was sent.
        sendDeviceEventByCondition()
        shouldFlush(EmptyEventPacket())
    }


    /**
     * Shares the "sdk." prefix with DefaultEventHubClient, so events from both carry the same name
     * form.
     */
    override fun getPrefix() = PREFIX_SDK
}
