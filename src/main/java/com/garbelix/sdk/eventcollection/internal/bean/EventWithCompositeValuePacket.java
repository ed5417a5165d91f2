/*
 * Packet variant that counts as one event and writes "v2" into the "version" field of its JSON
 * text.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext;

import java.nio.charset.StandardCharsets;

/**
 * An SDK event packet (format v2); its length is counted in UTF-8 bytes.
 */
public class EventWithCompositeValuePacket extends EventPacket {

    public EventWithCompositeValuePacket(EventPacketContext context, RawEvent event, String ip, int level, String gameVersionName, String gameVersionCode) {
        super(context, event, ip, level, gameVersionName, gameVersionCode);
    }

    @Override
    public int getLength() {
        // The whole packet is serialised on each call. A character such as é counts as 2 here,
        // where SingleEventPacket counts it as 1.
        return stringify().getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String getVersion() {
        return "v2";
    }
}
