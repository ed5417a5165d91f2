/*
 * Holds the SDK's fixed version object, built once at class load; getSDKVersion returns its
 * general name.
 */
package com.garbelix.util;

import com.garbelix.sdk.GPCVersion;

public class VersionUtil {
    public static GPCVersion version;

    static{
        version = new GPCVersion("v2.34.1", 33);
    }
    public static String getSDKVersion(){
        return version.getGeneralName();
    }

}
