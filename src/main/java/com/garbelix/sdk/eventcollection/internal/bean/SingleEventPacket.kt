/*
 * Packet that holds one event and writes the base "v1" format.
 */
package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * One event; its length is that of its JSON text.
 */
class SingleEventPacket(
    context: EventPacketContext,
    event: RawEvent,
    ip: String?,
    level: Int,
    gameVersionName: String?,
    gameVersionCode: String?
) : EventPacket(context, event, ip, level, gameVersionName, gameVersionCode) {
    override fun getCount(): Int {
        return 1
    }

    override fun getLength(): Int {
        // Counts the UTF-16 chars of the JSON text, which is rebuilt on each call. A non-ASCII
        // character such as é therefore counts as 1, not as its UTF-8 byte count.
        return stringify().length
    }
}
