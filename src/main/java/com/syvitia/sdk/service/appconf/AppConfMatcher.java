/*
 * Builds the URL of a named app configuration document. The constructor picks a base-host matcher
 * from the configuration's family: SKY_UNION uses a fixed host chosen by CDN type, and any other
 * family uses a BaseURLMatcher over HTTPS with the "config" node service. URL then appends the
 * game id, the name, an extension chosen by the content format and a fixed v=4 query.
 */
package com.syvitia.sdk.service.appconf;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.utils.common.RootNameTable;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.IURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NodeSerivce;

import java.util.Locale;

public class AppConfMatcher implements IURLMatcher {
    protected IGGConfiguration configuration;
    protected IGGSDKConstant.CDNType cdnType;
    protected String name;
    protected IGGSDKConstant.IGGAppConfigContentFormat format;
    protected IURLMatcher urlMatcher;

    public AppConfMatcher(IGGConfiguration configuration,
                          String name,
                          IGGSDKConstant.IGGAppConfigContentFormat format,
                          IGGSDKConstant.CDNType cdnType) {
        this.configuration = configuration;
        this.cdnType = cdnType;
        this.name = name;
        this.format = format;

        // The matcher is chosen once here; URL never re-checks the family.
        if (configuration.getFamily() == IGGSDKConstant.IGGFamily.SKY_UNION) {
            urlMatcher = new SkyUnionCdnUrlMatcher(cdnType);
        } else {
            urlMatcher = new ConfigUrlMatcher(configuration, cdnType);
        }
    }

    @Override
    public String URL() {
        String ext = "";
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
        // Example: with base B, game id 1001, name "main" and JSON format, the result is
        // "B/appconf/1001/main.json?v=4".
        return String.format(Locale.US, urlMatcher.URL() + "/appconf/%s/%s%s?v=4", configuration.getGameId(), name, ext);
    }

    /**
     * Leaves host construction to BaseURLMatcher and supplies only an HTTPS scheme and a
     * NodeSerivce for the given CDN type under the "config" service name.
     */
    private static class ConfigUrlMatcher extends BaseURLMatcher {
        protected IGGSDKConstant.CDNType cdnType;

        public ConfigUrlMatcher(IGGConfiguration configuration, IGGSDKConstant.CDNType cdnType) {
            super(configuration);
            this.cdnType = cdnType;
        }

        @Override
        public IURLScheme scheme() {
            return new HTTPSScheme();
        }

        @Override
        public IURLService service() {
            return new NodeSerivce(cdnType, "config");
        }
    }


    private static class SkyUnionCdnUrlMatcher implements IURLMatcher {
        protected IGGSDKConstant.CDNType cdnType;

        public SkyUnionCdnUrlMatcher(IGGSDKConstant.CDNType cdnType) {
            this.cdnType = cdnType;
        }

        @Override
        public String URL() {
            String url = "";
            // STATIC_ADDRESS and any unlisted CDN type share the main config host under
            // RootNameTable.skyunion(). SND_ADDRESS uses the standby-config host under the same
            // root, and DYNAMIC_ADDRESS uses a fixed host.
            switch (cdnType) {
                case STATIC_ADDRESS:
                    url = "https://config." + RootNameTable.skyunion();
                    break;
                case DYNAMIC_ADDRESS:
                    url = "https://config-snd.gameservice.example";
                    break;
                case SND_ADDRESS:
                    url = "https://standby-config." + RootNameTable.skyunion();
                    break;
                default:
                    url = "https://config." + RootNameTable.skyunion();
                    break;
            }
            return url;
        }
    }
}
