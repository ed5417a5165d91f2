/*
 * Supplies the account service's URL settings to the shared matcher base. Each call returns a new
 * HTTPS scheme and a service named "account", and the configuration passed in goes straight to the
 * base class.
 */
package com.syvitia.sdk.account.iggpassport.helper;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NormalURLService;

public class IGGAccountURLMatcher extends BaseURLMatcher {

    public IGGAccountURLMatcher(IGGConfiguration iggConfiguration) {
        super(iggConfiguration);
    }

    @Override
    public IURLScheme scheme() {
        return new HTTPSScheme();
    }

    @Override
    public IURLService service() {
        return new NormalURLService("account");
    }

}
