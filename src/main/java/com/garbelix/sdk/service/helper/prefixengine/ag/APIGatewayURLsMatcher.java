/*
 * Supplies the list of API gateway base URLs for the configured family by delegating to one of two
 * nested matcher sets, chosen once in the constructor. The sky union family gets three fixed URLs
 * built from RootNameTable.skyunion(). Every other family gets four UniversalFamilyURLMatcher
 * instances, each pairing an HTTP or HTTPS scheme with the "apis" or "apis-dsa" service. Both sets
 * fill the matchers collection inherited from BaseURLsMatcher, and URLs() forwards to whichever
 * set was picked.
 */
package com.garbelix.sdk.service.helper.prefixengine.ag;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.common.RootNameTable;
import com.garbelix.sdk.utils.modules.matcher.BaseURLsMatcher;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.IURLsMatcher;
import com.garbelix.sdk.utils.modules.matcher.UniversalFamilyURLMatcher;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.HTTPScheme;
import com.garbelix.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.sdk.utils.modules.matcher.service.IURLService;
import com.garbelix.sdk.utils.modules.matcher.service.NormalURLService;

import java.util.List;

public class APIGatewayURLsMatcher implements IURLsMatcher {

    /**
     * 各种URL匹配方法对象
     */
    private IURLsMatcher urlsMatcher;

    @Override
    public List<String> URLs() {
        // Pure delegation with no caching or filtering, so the result is whatever the chosen set
        // produces.
        return urlsMatcher.URLs();
    }

    public APIGatewayURLsMatcher(GPCConfiguration configuration) {
        // Only SKY_UNION takes the fixed-URL path; any other family value falls through to the
        // normal set.
        if(configuration.getFamily() == GPCSDKConstant.GPCFamily.SKY_UNION){
            urlsMatcher = new SkyUnionURLsMatcher(configuration);
        }else{
            urlsMatcher = new NormalURLsMatcher(configuration);
        }
    }

    /**
     * The anonymous subclasses below fix only the scheme and service name; the rest of each URL
     * comes from UniversalFamilyURLMatcher and the configuration passed to it.
     */
    private static class NormalURLsMatcher extends BaseURLsMatcher {

        private IURLMatcher httpsDsaMatcher, httpDsaMatcher, httpsMatcher, httpMatcher;

        public NormalURLsMatcher(GPCConfiguration configuration) {
            super(configuration);

            // Each scheme() and service() call builds a fresh object, so these overrides keep no
            // state between calls.
            httpsDsaMatcher = new UniversalFamilyURLMatcher(configuration) {
                @Override
                public IURLScheme scheme() {
                    return new HTTPSScheme();
                }

                @Override
                public IURLService service() {
                    return new NormalURLService("apis-dsa");
                }
            };

            httpDsaMatcher = new UniversalFamilyURLMatcher(configuration) {
                @Override
                public IURLScheme scheme() {
                    return new HTTPScheme();
                }

                @Override
                public IURLService service() {
                    return new NormalURLService("apis-dsa");
                }
            };

            httpsMatcher = new UniversalFamilyURLMatcher(configuration) {
                @Override
                public IURLScheme scheme() {
                    return new HTTPSScheme();
                }

                @Override
                public IURLService service() {
                    return new NormalURLService("apis");
                }
            };

            httpMatcher = new UniversalFamilyURLMatcher(configuration) {
                @Override
                public IURLScheme scheme() {
                    return new HTTPScheme();
                }

                @Override
                public IURLService service() {
                    return new NormalURLService("apis");
                }
            };

            // HTTPS entries are registered before HTTP ones, and apis-dsa before apis within each
            // scheme; matchers keeps the order of these add calls.
            matchers.add(httpsDsaMatcher);
            matchers.add(httpsMatcher);
            matchers.add(httpDsaMatcher);
            matchers.add(httpMatcher);
        }
    }

    /**
     * Does not read the configuration for its URLs: each string joins a fixed scheme and service
     * prefix to RootNameTable.skyunion() whenever URL() is called.
     */
    private static class SkyUnionURLsMatcher extends BaseURLsMatcher {

        private IURLMatcher httpsDsaMatcher, httpDsaMatcher, httpsMatcher;

        public SkyUnionURLsMatcher(GPCConfiguration configuration) {
            super(configuration);

            httpsDsaMatcher = new IURLMatcher() {
                @Override
                public String URL() {
                    return "https://apis-dsa." + RootNameTable.skyunion();
                }
            };

            httpsMatcher = new IURLMatcher() {
                @Override
                public String URL() {
                    return "https://apis." + RootNameTable.skyunion();
                }
            };

            httpDsaMatcher = new IURLMatcher() {
                @Override
                public String URL() {
                    return "http://apis-dsa." + RootNameTable.skyunion();
                }
            };

            // Three entries, one fewer than the normal set, because no plain-HTTP apis URL is
            // registered.
            matchers.add(httpsDsaMatcher);
            matchers.add(httpsMatcher);
            matchers.add(httpDsaMatcher);
        }
    }
}
