/*
 * URL matcher that supplies BaseURLMatcher with an HTTPS scheme and a NormalURLService for the
 * "collect" service, leaving the rest to the base class and the configuration.
 */
package com.syvitia.sdk.marketing.helper;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NormalURLService;

/**
 * Google AdWords Event Reporting
 */
public class AdwordsEventURLMatcher extends BaseURLMatcher {

    /**
     * Construction Method
     *
     * @param configuration
     */
    public AdwordsEventURLMatcher(IGGConfiguration configuration) {
        super(configuration);
    }

    @Override
    public IURLScheme scheme() {
        // A new scheme object is built on every call, as is the service below.
        return new HTTPSScheme();
    }

    @Override
    public IURLService service() {
        return new NormalURLService("collect");
    }
}
