/*
 * Carries one game event together with the importance and escalation that the caller chose for it.
 */
package com.garbelix.sdk.eventcollection.internal.bean;

import com.garbelix.sdk.eventcollection.bean.GPCEvent;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;

/**
 * 事件包装
 */
public class EventPackage {

    protected GPCEvent event;

    /**
     * Importance stays null until setImportance is called, while escalation defaults to NONE. A
     * package given only an importance therefore has escalation 0.
     */
    protected GPCEventImportance importance = null;
    protected GPCEventEscalation escalation = GPCEventEscalation.NONE;

    public EventPackage(GPCEvent event) {
        this.event = event;
    }

    public GPCEvent getEvent() {
        return event;
    }

    public GPCEventImportance getImportance() {
        return importance;
    }

    public GPCEventEscalation getEscalation() {
        return escalation;
    }

    public void setImportance(GPCEventImportance importance) {
        this.importance = importance;
    }

    public void setEscalation(GPCEventEscalation escalation) {
        this.escalation = escalation;
    }

}
