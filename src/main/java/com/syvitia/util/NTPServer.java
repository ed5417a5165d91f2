/*
 * TrueTime subclass whose initialize and clearCachedInfo only delegate to TrueTime, the latter as
 * a static call.
 */
package com.syvitia.util;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

public class NTPServer extends TrueTime {
    @Override
    public void initialize(String ntpHost) throws IOException {
        super.initialize(ntpHost);
    }

    public static void clearCachedInfo() {
        TrueTime.clearCachedInfo();
    }

}
