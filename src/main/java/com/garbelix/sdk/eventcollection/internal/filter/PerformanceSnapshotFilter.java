/*
 * Drops every packet whose name is exactly "_.performance_snapshot" and accepts all others; the
 * comparison is case-sensitive and sees the name before any client prefix is added.
 */
package com.garbelix.sdk.eventcollection.internal.filter;

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.util.LogUtils;

/**
 * @desc 关闭 performance_snapshot 事件的过滤器
 */
public class PerformanceSnapshotFilter implements EventFilter {

    private static final String TAG = "PerformanceSnapshotFilt";

    @Override
    public boolean isAcceptable(EventPacket eventPacket) {
        if ("_.performance_snapshot".equals(eventPacket.getEvent().getName())) {
            LogUtils.i(TAG, "performance_snapshot event off.");
            return false;
        }
        return true;
    }
}
