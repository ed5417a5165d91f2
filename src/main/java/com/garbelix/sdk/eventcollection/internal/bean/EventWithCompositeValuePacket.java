package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;

public class EventWithCompositeValuePacket extends EventPacket {

    private static final String TAG = "EventWithCompositeValue";

    public EventWithCompositeValuePacket(EventPacketContext context, RawEvent event, String eventName, int time, String value) {
        super(context, event, eventName, time, value);
    }

    @Override
    public int getLength(){
        // The length is the UTF-8 byte count of the whole stringified packet, not its character
        // count. It is 0 if the encoding fails.
        String packet = stringify();
        int length = 0;
        try {
            length = packet.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG,"", e);
        }
        return length;
    }

    @Override
    public String getValueKeyName(){
        // Internal events get a versioned key such as "login:value:2"; all other events use plain
        // "value".
        if(this.getEvent() instanceof GPCInternalEvent){
            GPCInternalEvent iggInternalEvent = (GPCInternalEvent) this.getEvent();
            String eventName = iggInternalEvent.getName();
            String valueVesion = iggInternalEvent.getValueVesion();
            return String.format("%s:value:%s", eventName, valueVesion);
        }else{
            return "value";
        }
    }

    @Override
    public int getCount() {
        // A composite packet always counts as one event.
        return 1;
    }

    @Override
    public String getVersion() {
        return "v2";
    }
}
