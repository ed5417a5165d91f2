/*
 * Stand-in for play-services-base's GooglePlayServicesUtil (Google's repository only). Only the
 * member this project calls, handed on to GoogleApiAvailability as the library does.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    @Deprecated
    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
