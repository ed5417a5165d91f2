/*
 * Wraps one IGGEvent together with mutable importance and escalation settings. Importance starts
 * null and escalation starts at NONE.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;

/**
 * 事件包装
 */
public class EventPackage {

    /**
     * Fixed at construction. Only importance and escalation have setters.
     */
    protected IGGEvent event;

    protected IGGEventImportance importance = null;
    protected IGGEventEscalation escalation = IGGEventEscalation.NONE;

    public EventPackage(IGGEvent event) {
        this.event = event;
    }

    public IGGEvent getEvent() {
        return event;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }

    public IGGEventEscalation getEscalation() {
        return escalation;
    }

    public void setImportance(IGGEventImportance importance) {
        this.importance = importance;
    }

    public void setEscalation(IGGEventEscalation escalation) {
        this.escalation = escalation;
    }

}
