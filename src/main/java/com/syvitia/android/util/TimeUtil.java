package com.syvitia.android.util;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * @return 当前Unix时间 (秒)
     */
    public static long getCurrUnixTime() {
        // Truncates: 1,700,000,001,999 ms gives 1,700,000,001 s.
        return System.currentTimeMillis() / 1000;
    }
}
