package com.garbelix.operations.migrate.utils.modules.matcher;

import android.text.TextUtils;

import android.util.Log;
import com.garbelix.operations.migrate.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.operations.migrate.utils.modules.matcher.query.EmptyQuery;
import com.garbelix.operations.migrate.utils.modules.matcher.query.IURLQuery;
import com.garbelix.operations.migrate.utils.modules.matcher.scheme.IURLScheme;
import com.garbelix.operations.migrate.utils.modules.matcher.service.IURLService;

import java.util.Locale;

/**
 * The default implementation of the matcher.
 */
public abstract class BaseURLMatcher implements IURLMatcher {

    private static final String TAG = "BaseURLMatcher";

    @Override
    public String URL() {
        IURLScheme urlScheme = scheme();
        IURLService urlService = service();
        IURLDomain urlDomain = domain();
        IURLQuery urlQuery = query();
        String path = urlQuery.query();
        String scheme = urlScheme.scheme();
        String service = urlService.service();
        String domain = urlDomain.domain();
        String base = String.format(Locale.US, "%s://%s.%s", scheme, service, domain);
        StringBuilder url = new StringBuilder(base);
        // A path of "v1/items" gets a slash inserted, giving ".../v1/items", while "/v1/items" is
        // appended as it is; a null or empty path leaves the base unchanged.
        if (!TextUtils.isEmpty(path)) {
            boolean startWithEscape = path.startsWith("/");
            if (startWithEscape) {
                // Do nothing
            } else {
                url.append("/");
            }
            url.append(path);
        }
        Log.d(TAG, "url:" + url.toString());
        return url.toString();
    }

    public abstract IURLScheme scheme();

    public abstract IURLService service();

    public abstract IURLDomain domain();

    public IURLQuery query() {
        return new EmptyQuery();
    }
}
