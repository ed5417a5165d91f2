/*
 * Stand-in for play-services-ads-identifier's AdvertisingIdClient (Google's repository only).
 * Only the members this project calls. The advertising id lives in Google Play services; this
 * stand-in has no Play services to ask, so getAdvertisingIdInfo fails with IOException unless a
 * test's own call has set an id with the test hook setAdvertisingIdForTest.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    private static volatile String sTestAdvertisingId;

    /** Test hook: the id that Play services would report, or null for none. */
    public static void setAdvertisingIdForTest(String advertisingId) {
        sTestAdvertisingId = advertisingId;
    }

    /**
     * No main-thread check here; the library throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = sTestAdvertisingId;
        if (id == null) {
            throw new IOException("Google Play services advertising id service not available");
        }
        return new Info(id);
    }

    public static final class Info {
        private final String mAdvertisingId;

        public Info(String advertisingId) {
            mAdvertisingId = advertisingId;
        }

        public String getId() {
            return mAdvertisingId;
        }
    }
}
