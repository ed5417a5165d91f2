package com.syvitia.util;

import com.syvitia.sdk.IGGVersion;

public class VersionUtil {
    /**
     * The SDK's own version: the name and code IGGVersion holds by default.
     */
    public static IGGVersion version;

    static {
        // Public and mutable, so anything assigned later is what both getters report.
        version = new IGGVersion();
    }

    public static String getIGGSDKVersion() {
        return version.getGeneralName();
    }

    public static String getIGGSDKVersionUserAgent() {
        return version.getUserAgentCommentVersionName();
    }
}
