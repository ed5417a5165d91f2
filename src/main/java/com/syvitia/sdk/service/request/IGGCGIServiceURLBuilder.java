/*
 * Holds a path and a list of CGI prefixes and joins them into full URLs. When no prefixes are set,
 * getPrefixes falls back to a fixed default list: two fixed hosts followed by the two standby URLs
 * from IGGEnvHelper. build uses only the prefixes that were set. A picked prefix is stored through
 * IGGServiceURLBuilderManager under the UMS rule type.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.IGGEnvHelper;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IGGCGIServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "CGIURLBuilder";
    private String path;
    private List<String> prefixes;

    /**
     * Computed once, when the class initialises, so the standby entries reflect IGGEnvHelper at
     * that moment.
     */
    private static final String[] defaultPrefixes = {"https://cgi.syvitia.com", "http://cgi.syvitia.com",
            IGGEnvHelper.getHTTPSStandbyCGIURL(),IGGEnvHelper.getHTTPStandbyCGIURL()};

    public IGGCGIServiceURLBuilder() {
    }

    @Override
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<String> getPrefixes() {
        // Returns a new list each time, so callers can change it without touching the stored
        // prefixes.
        List<String> result = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            result.addAll(prefixes);
        }
        if (result.size() == 0) {
            IGGBusinessFlowLogger.logw("CGI_PREFIXES", "Use Default Prefixes.");
            Collections.addAll(result, defaultPrefixes);
        }
        return result;
    }

    @Override
    public List<String> build() {
        List<String> urls = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            for (String prefix : prefixes) {
                urls.add(prefix + path);
            }
        }
        if (urls.size() > 0) {
            Log.i(TAG, "url size:" + urls.size());
            for (String url : urls) {
                Log.i(TAG, "url:" + url);
            }
        }
        return urls;
    }

    @Override
    public void setPickPrefix(Context context, String prefix) {
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.UMS, prefix);
    }

}
