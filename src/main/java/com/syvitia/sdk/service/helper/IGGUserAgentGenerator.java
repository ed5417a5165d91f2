/*
 * Builds a user-agent string from the configured game id, the app's version name, the runtime's
 * http.agent property and the SDK version tag, in the form gameId/version agent sdk.
 */
package com.syvitia.sdk.service.helper;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.VersionUtil;

public class IGGUserAgentGenerator {
    /**
     * @return gameId/clientVersion httpAgent sdkVersion
     */
    public String generate(Context context) {
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        String clientVersion = DeviceUtil.getAppVersionName(context);
        // If the http.agent property is missing, the text "null" is appended in its place, because
        // StringBuilder writes null strings that way.
        String os = System.getProperty("http.agent");
        String sdkVersion = VersionUtil.getIGGSDKVersionUserAgent();
        StringBuilder builder = new StringBuilder();
        builder.append(gameId).append("/").append(clientVersion)
                .append(" ").append(os)
                .append(" ").append(sdkVersion);
        return builder.toString();
    }

    /**
     * Uses the context held by ModulesManager, so that context must be set before this call.
     */
    public String generate() {
        return generate(ModulesManager.getContext());
    }
}
