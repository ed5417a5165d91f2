package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

/**
 * A packet with nothing in it, used to ask the triggers whether buffered events should be flushed.
 */
class EmptyEventPacket : EventPacket(
    EventPacketContext("", "", "", "", ""),
    RawEvent("", JSONObject()),
    "", 0, "", ""
) {
    /**
     * Both overrides return 0, so this probe counts as no events and no bytes.
     */
    override fun getCount(): Int {
        return 0
    }

    override fun getLength(): Int {
        return 0
    }
}
