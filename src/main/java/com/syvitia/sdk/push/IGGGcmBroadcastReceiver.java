/*
 * Deprecated WakefulBroadcastReceiver subclass whose onReceive override has an empty body.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

@Deprecated
public class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
