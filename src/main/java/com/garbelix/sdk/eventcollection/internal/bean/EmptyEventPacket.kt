package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * Placeholder packet with empty context and event that reports no events and zero length.
 */
class EmptyEventPacket : EventPacket(
    EventPacketContext("", "", "", "", ""),
    RawEvent("", JSONObject()),
    "", 0, ""
) {
    override fun getCount(): Int {
        return 0
    }

    override fun getLength(): Int {
        return 0
    }
}
