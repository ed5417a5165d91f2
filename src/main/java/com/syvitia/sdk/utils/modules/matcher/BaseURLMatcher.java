/*
 * Builds one URL string from four parts: a scheme, a service name used as the first host label, a
 * domain picked from the configuration's family, and an optional path. Subclasses must supply
 * scheme() and service(), while domain() and query() have defaults they may override. URL() asks
 * for every part again on each call, so nothing is cached between calls.
 */
package com.syvitia.sdk.utils.modules.matcher;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.utils.modules.matcher.domain.FantasyPlusDomain;
import com.syvitia.sdk.utils.modules.matcher.domain.GamesHubOnlineDomain;
import com.syvitia.sdk.utils.modules.matcher.domain.IGGCODomain;
import com.syvitia.sdk.utils.modules.matcher.domain.IURLDomain;
import com.syvitia.sdk.utils.modules.matcher.domain.SkyUnionDomain;
import com.syvitia.sdk.utils.modules.matcher.query.EmptyQuery;
import com.syvitia.sdk.utils.modules.matcher.query.IURLQuery;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.util.LogUtils;

import java.util.Locale;

/**
 * URL基类
 */
public abstract class BaseURLMatcher implements IURLMatcher {

    private static final String TAG = "BaseURLMatcher";

    protected IGGConfiguration configuration;

    public BaseURLMatcher(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String URL() {
        IURLScheme urlScheme = scheme();
        IURLService urlService = service();
        IURLDomain urlDomain = domain();
        String query = query().query();

        StringBuilder builder = new StringBuilder(String.format(Locale.US,"%s://%s.%s", urlScheme.scheme(), urlService.service(), urlDomain.domain()));
        if (!TextUtils.isEmpty(query)){
            if (!query.startsWith("/")){
                builder.append("/");
            }
            builder.append(query);
        }
        LogUtils.d(TAG,"url:" + builder.toString());
        return builder.toString();
    }

    public abstract IURLScheme scheme();

    public abstract IURLService service();

    /**
     * A new domain object is made on every call, chosen by the configuration's family.
     */
    public IURLDomain domain(){
        IURLDomain value;
        switch (configuration.getFamily()){
            case IGG:
                value = new IGGCODomain();
                break;
            case SKY_UNION:
                value = new SkyUnionDomain();
                break;

            case GAMES_HUB:
                value = new GamesHubOnlineDomain();
                break;
            case FP:
                value = new FantasyPlusDomain();
                break;

            // Any family not listed above falls back to the same domain as IGG.
            default:
                value = new IGGCODomain();
        }
        return value;
    }

    /**
     * By default no path is added after the host.
     */
    public IURLQuery query(){
        return new EmptyQuery();
    }

}
