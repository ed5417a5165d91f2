package com.garbelix.sdk.service.appconf;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;

import java.util.Locale;

/**
 * Builds the URL of a named app config file: &lt;base&gt;/appconf/&lt;gameId&gt;/&lt;name&gt;[.json|.xml]?v=4.
 * The base is the local config's general service "config" for the static address,
 * "standby-config" for the dynamic one and "config-snd" for the SND one.
 */
public class AppConfMatcher implements IURLMatcher {
    protected GPCConfiguration configuration;
    protected GPCSDKConstant.CDNType cdnType;
    protected String name;
    protected GPCSDKConstant.GPCAppConfigContentFormat format;
    protected IURLMatcher urlMatcher;

    public AppConfMatcher(GPCConfiguration configuration,
                          String name,
                          GPCSDKConstant.GPCAppConfigContentFormat format,
                          GPCSDKConstant.CDNType cdnType) {
        this.configuration = configuration;
        this.cdnType = cdnType;
        this.name = name;
        this.format = format;
        // The base is resolved once, at construction, and URL() reuses it. Later changes to the
        // local config do not reach this object.
        this.urlMatcher = ModulesManager.getLocalConfigManager().getGeneralUrl(service(cdnType));
    }

    private static String service(GPCSDKConstant.CDNType cdnType) {
        // Any type not listed, the static address included, uses "config".
        switch (cdnType) {
            case DYNAMIC_ADDRESS:
                return "standby-config";
            case SND_ADDRESS:
                return "config-snd";
            default:
                return "config";
        }
    }

    @Override
    public String URL() {
        String ext;
        // Any format other than JSON or XML gets no extension.
        switch (format) {
            case JSON:
                ext = ".json";
                break;
            case XML:
                ext = ".xml";
                break;
            default:
                ext = "";
                break;
        }
        // The base is joined into the format pattern itself, so it must contain no '%'. For
        // example, base B, game id 1051, name main and JSON give B/appconf/1051/main.json?v=4.
        return String.format(Locale.US, urlMatcher.URL() + "/appconf/%s/%s%s?v=4", configuration.getGameId(), name, ext);
    }
}
