/*
 * Specializes the event hub client for events that the SDK raises itself, giving them the "sdk."
 * prefix and building composite-value packets that carry the ip and game version. At init and on
 * identity changes it builds a device event, choosing the detailed or plain variant from the limit
 * configs. A user whose id is listed in the VIP config uses that config's detail flag. The client
 * holds the current Activity, which updateActivity replaces and onDestroy clears, and passes it to
 * device event generation. A session id change sends an "sdk.game.session.created" event.
 */
package com.garbelix.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.eventcollection.internal.IStreamService
import com.garbelix.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventLimitWithIGXIDConfig
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent
import com.garbelix.sdk.eventcollection.internal.bean.RawEvent
import com.garbelix.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.garbelix.sdk.eventcollection.internal.device.GeneralGenerativeRule
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveDetailedEvent
import com.garbelix.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.garbelix.sdk.eventcollection.internal.filter.EventFilter
import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.garbelix.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.garbelix.util.LogUtils
import org.json.JSONObject

open class SDKEventHubClient(
    activity: Activity?, context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    service: IStreamService? = null,
    triggerManager: UploadingTrigger, filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider, sdkPipelineLimitJson: String?, vipUserIdPipelineLimitJson: String?,
    notLimitIgxidListJson: String?, eventLimitConfig: EventLimitConfig?,
    vipsEventLimitConfig: EventLimitWithIGXIDConfig?, compatProxy: GPCEventCollectionCompatProxy
) : EventHubClient(
    context, mode, service, triggerManager, filters, provider, sdkPipelineLimitJson,
    vipUserIdPipelineLimitJson, notLimitIgxidListJson, eventLimitConfig, vipsEventLimitConfig, compatProxy
) {

    override fun getPrefix(): String {
        return "sdk."
    }

    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    /**
     * Kept as a var so that updateActivity can swap it and onDestroy can drop it. Device event
     * generation receives whatever value is current, which may be null.
     */
    var activity: Activity? = activity

    /**
     * The conditional device event is attempted first, and only then is an empty packet handed to
     * shouldFlush.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        sendDeviceEventByCondition()
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Every packet gets a fresh context from the provider, along with the ip and game version
     * values inherited from the base client.
     */
    override fun createEventPacket(event: RawEvent, pipelineType: Int): EventPacket {
        return EventWithCompositeValuePacket(provider.createEventPacketContext(), event, ip, pipelineType,
            gameVersionName, gameVersionCode)
    }

    /**
     * The VIP branch is taken only when the VIP config, its userIds and a non-empty user id are
     * all present. A VIP uses only the VIP config and never falls back. For example, if user "u7"
     * is listed and the VIP detail flag is invalid, the result is the plain event even when
     * eventLimitConfig has isSDKDetail 1.
     */
    fun getDeviceEvent(): AbstractDeviceEvent {
        var ret: AbstractDeviceEvent? = null
        var isSDKDetail = false

        // 优先处理VIP设备，如果存在VIP ConfigVIP限流,
        if (vipsEventLimitConfig != null) {
            LogUtils.d(TAG, "")
        }

        // Membership is decided by an exact string match against each listed id.
        if (vipsEventLimitConfig != null && vipsEventLimitConfig!!.userIds != null && !TextUtils.isEmpty(proxy.getUserID())) {
            var isVip = false
            for (vipId in vipsEventLimitConfig!!.userIds) {
                if (proxy.getUserID().equals(vipId)) {
                    isVip = true
                    break
                }
            }

            if (isVip) {
                LogUtils.d(TAG, "Is vip player")
                if (vipsEventLimitConfig != null && vipsEventLimitConfig!!.isSDKDetailValid()) {
                    isSDKDetail = vipsEventLimitConfig!!.isSDKDetail == 1
                    LogUtils.d(TAG, "vipsEventLimitConfig isSDKDetailValid:$isSDKDetail")
                }
            } else {
                if (eventLimitConfig != null && eventLimitConfig!!.isSDKDetailValid()) {
                    isSDKDetail = eventLimitConfig!!.isSDKDetail == 1
                    LogUtils.d(TAG, "eventLimitConfig isSDKDetailValid:$isSDKDetail")
                }
            }
        } else {
            if (eventLimitConfig != null && eventLimitConfig!!.isSDKDetailValid()) {
                isSDKDetail = eventLimitConfig!!.isSDKDetail == 1
                LogUtils.d(TAG, "eventLimitConfig isSDKDetailValid:$isSDKDetail")
            }
        }

        // 根据Config判断是否需要使用详细的DeviceEvent
        if (isSDKDetail) {
            LogUtils.d(TAG, "SDKDeviveDetailedEvent")
            ret = SDKDeviveDetailedEvent(context, GeneralGenerativeRule(context, provider))
        } else {
            LogUtils.d(TAG, "SDKDeviveEvent")
            ret = SDKDeviveEvent(context, GeneralGenerativeRule(context, provider))
        }
        return ret
    }

    /**
     * generateByCondition may return null, in which case nothing is sent. update records the event
     * value only after send returns true, so a failed send leaves the recorded state unchanged.
     */
    private fun sendDeviceEventByCondition() {
        val deviceEvent = getDeviceEvent()
        val event = deviceEvent.generateByCondition(activity)
        if (event != null) {
            LogUtils.d(TAG, "should send DeviceEvent.")
            if (send(event, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                deviceEvent.update(event.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        } else {
            LogUtils.d(TAG, "should not send DeviceEvent!")
        }
    }

    /**
     * Unlike the conditional path, this always generates and sends. It still calls update only
     * after a successful send.
     */
    fun sendDeviceEvent() {
        val deviceEvent = getDeviceEvent()
        val event = deviceEvent.generate(activity)
        if (send(event, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
            deviceEvent.update(event.value)
            LogUtils.d(TAG, "record device Event success.")
        } else {
            LogUtils.e(TAG, "record device Event error!!")
        }
    }

    /**
     * Sends an empty JSON payload with the same escalation and importance constants that device
     * events use.
     */
    fun sendGameSessionEvent() {
        val event = GPCInternalEvent("sdk.game.session.created", JSONObject())
        send(event, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)
    }

    /**
     * Sends only on a first login, meaning the previous id is null or empty and the new one is
     * non-empty. For example, null to "u1" sends, while "u1" to "u2" does not send here, whereas
     * onUserIdChanged sends on every call.
     */
    override fun onUserIdChange(previous: String?, newUserId: String) {
        LogUtils.d(TAG, "onIGXIdChanged: $previous, $newUserId")
        if (TextUtils.isEmpty(previous) && !TextUtils.isEmpty(newUserId)) {
            LogUtils.d(TAG, "sendDeviceEvent user first login")
            sendDeviceEvent()
        }
    }

    override fun onSessionIdChange(previous: String?, current: String) {
        LogUtils.d(TAG, "onSessionIdChange: $previous, $current")
        sendGameSessionEvent()
    }

    override fun onGameIdChanged(previous: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $previous, $newGameId")
        sendDeviceEvent()
    }

    override fun onUserIdChanged(previous: String?, newUserId: String) {
        LogUtils.d(TAG, "onUserIdChanged: $previous, $newUserId")
        sendDeviceEvent()
    }

    /**
     * The base teardown runs first, and then the Activity reference is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity = null
    }

    override fun updateActivity(activity: Activity?) {
        super.updateActivity(activity)
        this.activity = activity
    }

}
