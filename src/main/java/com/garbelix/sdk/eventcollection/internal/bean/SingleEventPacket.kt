package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * A packet holding one event; its length is that of its serialized form.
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

    override fun getLength(): Int {
        return stringify().length
    }
}
