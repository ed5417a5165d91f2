/*
 * Contract for send-time filters: returning false makes the client discard the packet.
 */
package com.garbelix.sdk.eventcollection.internal.filter

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

interface EventFilter {
    fun isAcceptable(packet: EventPacket): Boolean
}
