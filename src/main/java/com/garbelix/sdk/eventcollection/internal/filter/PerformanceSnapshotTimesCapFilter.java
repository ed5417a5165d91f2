/*
 * Accepts "_.performance_snapshot" packets while a process-wide count stays below timesCap; other
 * names always pass. The count is static and shared by all instances; isAcceptable only reads it,
 * and only CountAdded raises it.
 */
package com.garbelix.sdk.eventcollection.internal.filter;

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.util.LogUtils;

/**
 * @desc 性能数据上传次数的配置过滤器
 */
public class PerformanceSnapshotTimesCapFilter implements EventFilter {
    private static final String TAG = "PerformanceSnapshotFilt";
    public int timesCap;  //事件最大上限数
    private static int sCount = 0;  //事件已上报次数

    public PerformanceSnapshotTimesCapFilter(int timesCap) {
        this.timesCap = timesCap;
    }

    @Override
    public boolean isAcceptable(EventPacket eventPacket) {
        if ("_.performance_snapshot".equals(eventPacket.getEvent().getName())) {
            // With timesCap 3, counts 0 to 2 pass and 3 onward are dropped; a cap of 0 drops them
            // all.
            if (getCount() < timesCap) {
                return true;
            } else {
                LogUtils.i(TAG, "performance_snapshot come up to timesCap.");
                return false;
            }
        }
        return true;
    }

    public static synchronized void CountAdded() {
        sCount += 1;
        LogUtils.d(TAG, "performance_snapshot sCount:" + sCount);
    }

    public static synchronized int getCount() {
        return sCount;
    }
}
