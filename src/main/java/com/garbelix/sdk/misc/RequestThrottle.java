/*
 * Remembers the last three keys and the time they were recorded, so callers can skip a refresh
 * that repeats the same keys within ten seconds. shouldRefresh both decides and records, and reset
 * clears the state so the next call refreshes.
 */
package com.garbelix.sdk.misc;

import android.content.Context;
import android.text.TextUtils;

public class RequestThrottle {

    public static final long CACHE_INTERVAL_MS = 10 * 1000;
    public String firstKey = "";
    public String secondKey = "";
    public String thirdKey = "";
    public long lastTimeMillis = 0;

    public RequestThrottle(Context context) {
    }

    public void reset() {
        firstKey = "";
        secondKey = "";
        thirdKey = "";
        lastTimeMillis = 0;
    }

    // True when the interval has passed or any key changed; the keys and time are then recorded.
    public boolean shouldRefresh(String firstKey, String secondKey, String thirdKey) {
        long now = System.currentTimeMillis();
        // With keys recorded at time t, the same keys at t+9999 ms return false and at t+10000 ms
        // return true; TextUtils.equals treats two nulls as equal.
        boolean isActive = (now - this.lastTimeMillis >= CACHE_INTERVAL_MS)
                || (!TextUtils.equals(firstKey, this.firstKey))
                || (!TextUtils.equals(secondKey, this.secondKey))
                || (!TextUtils.equals(thirdKey, this.thirdKey));
        if (isActive) {
            store(firstKey, secondKey, thirdKey, now);
        }
        return isActive;
    }

    public final void store(String firstKey, String secondKey, String thirdKey, long lastTimeMillis) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
        this.lastTimeMillis = lastTimeMillis;
    }

}
