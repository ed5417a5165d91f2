/*
 * Wraps GPCSDK event collection. prepareEventCollection must complete before init, which registers
 * each given name as a BASIC predefined event so that pushEvent can report it. Extended events
 * skip this registration and go to the unmanaged collector.
 */
package com.zenbevio.androidplugin;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.eventcollection.GPCEventCollector;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGEventValue;
import com.garbelix.sdk.eventcollection.bean.GPCPredefinedEvent;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventCollectionHelper {

    /**
     * Only init sets this; until then, non-extended pushes are silently dropped.
     */
    private boolean inited = false;

    public void prepareEventCollection(GPCOnPreparedListener onPreparedListener) {
        GPCSDK.kungfu().prepareEventCollection(onPreparedListener);
    }

    public void init(ArrayList<String> events) {
        GPCEventCollector eventCollector = GPCSDK.kungfu().getPreparedEventCollection().eventCollector();
        List<GPCPredefinedEvent> predefinedEventList = new ArrayList<>();
        // Duplicate names are added as separate entries, since nothing here removes repeats.
        for (String event : events) {
            predefinedEventList.add(new GPCPredefinedEvent(event, GPCEventImportance.BASIC));
        }
        eventCollector.initialize(predefinedEventList);
        inited = true;
    }

    public void pushEvent(String event, HashMap<String, String> params, boolean isExtend) {
        IGGEventValue gpcValue = new IGGEventValue();
        // A null params map sends the event with an empty value.
        if (null != params) {
            for (String key : params.keySet()) {
                gpcValue.put(key, params.get(key));
            }
        }
        // Extended events are pushed even before init has run.
        if (isExtend) {
            GPCSDK.kungfu().getPreparedEventCollection().unmanagedEventCollector().push(event, gpcValue);
            return;
        }

        if (inited) {
            GPCSDK.kungfu().getPreparedEventCollection().eventCollector().push(event, gpcValue);
        }
    }
}
