/*
 * Asks for an upload on every packet except events named "sdk.device"; flush has no state to
 * reset.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import android.text.TextUtils
import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * 事件收集
 * device信息不收集
 */
class FlushTrigger : Trigger {
    override fun shouldFlush(packet: EventPacket): Boolean {
        return !TextUtils.equals(packet.event.name, "sdk.device")
    }

    override fun flush() {
    }
}
