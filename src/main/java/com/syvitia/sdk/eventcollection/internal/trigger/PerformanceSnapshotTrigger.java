/*
 * Never asks for a flush itself, but after each flush it adds one to the shared count that
 * PerformanceSnapshotTimesCapFilter checks, for "_.performance_snapshot" events only.
 */
package com.syvitia.sdk.eventcollection.internal.trigger;

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket;
import com.syvitia.sdk.eventcollection.internal.filter.PerformanceSnapshotTimesCapFilter;
import com.syvitia.util.LogUtils;

public class PerformanceSnapshotTrigger implements Trigger {
    private final static String TAG = "PerformanceSnapshotTrig";

    @Override
    public boolean shouldFlush(EventPacket eventPacket) {
        // Always false, so this trigger only observes flushes and never starts one.
        return false;
    }

    @Override
    public void flushed(EventPacket eventPacket) {
        if ("_.performance_snapshot".equals(eventPacket.getEvent().getName())) {
            LogUtils.d(TAG, "performance_snapshot flushed");
            PerformanceSnapshotTimesCapFilter.CountAdded();
        }
    }
}
