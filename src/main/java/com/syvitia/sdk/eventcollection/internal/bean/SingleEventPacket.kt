package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * A packet holding one event; its length is the UTF-8 byte count of its serialized form.
 */
class SingleEventPacket(
    context: EventPacketContext,
    event: RawEvent,
    ip: String?,
    level: Int,
    gameVersionName: String?
) : EventPacket(context, event, ip, level, gameVersionName) {
    override fun getCount(): Int {
        return 1
    }

    /**
     * Counts bytes, not characters, so non-ASCII text weighs more than its length. It serializes
     * again on each call.
     */
    override fun getLength(): Int {
        return stringify().toByteArray(Charsets.UTF_8).size
    }
}
