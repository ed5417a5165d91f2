package com.garbelix.sdk.eventcollection.internal.bean;

import org.json.JSONObject;

/**
 * A named event with its JSON value; the time is taken when it is created.
 */
public class RawEvent {

    private final long initTime;
    private String name;
    private JSONObject value;

    public RawEvent(String name, JSONObject value) {
        // Taken once; setName and setValue leave it alone, so a reused event keeps its first time.
        this.initTime = System.currentTimeMillis();
        this.name = name;
        this.value = value;
    }

    public long getTime() {
        return initTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getValue() {
        return value;
    }

    public void setValue(JSONObject value) {
        this.value = value;
    }
}
