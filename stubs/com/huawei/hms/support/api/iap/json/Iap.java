/*
 * Stand-in for HMS IAP's Iap (com.huawei.hms.support.api.iap.json; Huawei's own repository):
 * hands out the IAP client.
 */
package com.huawei.hms.support.api.iap.json;

import android.app.Activity;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
