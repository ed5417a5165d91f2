/*
 * Stand-in for the MSA (China Mobile Security Alliance) OAID SDK's MdidSdkHelper
 * (com.bun.miitmdid; the alliance's own download, not Maven Central). Only the member this
 * project calls. The SDK first loads its supplier configuration from the app's assets, then asks
 * the phone maker's id service; there is no such service here, so it reports the device as
 * unsupported and, like the SDK, does not call the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.io.IOException;
import java.io.InputStream;

public class MdidSdkHelper {

    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;

    private static final String CONFIG_FILE = "supplierconfig.json";

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        } catch (IOException e) {
            return INIT_ERROR_LOAD_CONFIGFILE;
        }
    }
}
