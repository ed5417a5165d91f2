/*
 * Trigger that asks for an upload only when the packet's name is exactly "sdk.device"; it keeps no
 * state, so its flush does nothing.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import android.text.TextUtils
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket
import com.garbelix.util.LogUtils

/**
 * 设备信息的事件收集
 */
class DeviceEventTrigger : Trigger {
    companion object {
        private const val TAG = "DeviceEventTrigger"
    }

    override fun shouldFlush(packet: EventPacket): Boolean {
        LogUtils.d(TAG, "event.name:${packet.event.name}")
        return TextUtils.equals(packet.event.name, "sdk.device")
    }

    override fun flush() {
    }

}
