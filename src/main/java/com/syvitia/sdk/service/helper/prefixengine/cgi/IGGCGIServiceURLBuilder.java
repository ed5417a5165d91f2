/*
 * Supplies the prefix URLs and path for CGI requests. It returns a copy of the prefixes set by
 * setPrefixes, or four built-in ones when none are set. A pick is not kept here: it is only handed
 * on, tagged with the UMS rule type, so getPrefixes is unaffected by it. Unlike the API gateway
 * builder, none of its methods are synchronized.
 */
package com.syvitia.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台游戏接口URL组装
 *
 */
public class IGGCGIServiceURLBuilder implements IGGServiceURLBuilder {
    private final static String TAG = "CGIURLBuilder";
    private String path;

    private static final List<LinkInfo> DEFAULT_PREFIXES = new ArrayList<LinkInfo>();

    static {
        DEFAULT_PREFIXES.add(new LinkInfo("https://cgi.gateway.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("http://cgi.gateway.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("https://standby-cgi.gateway.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("http://standby-cgi.gateway.example"));
    }

    private List<LinkInfo> prefixes;

    @Override
    public void setPrefixes(List<LinkInfo> prefixes) {
        // The list is held by reference, not copied, so changes the caller makes later show up in
        // getPrefixes.
        this.prefixes = prefixes;

    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public List<LinkInfo> getPrefixes() {
        List<LinkInfo> hosts = new ArrayList<LinkInfo>();
        // A null list and an empty list both fall through to the defaults at the next check.
        if (prefixes != null && prefixes.size() > 0) {
            hosts.addAll(prefixes);
        }

        if (hosts.size() == 0) {
            IGGBusinessFlowLogger.logw("CGI_PREFIXES", "Use Default Prefixes.");
            hosts.addAll(DEFAULT_PREFIXES);
        }

        return hosts;
    }

    @Override
    public void setPickPrefix(Context context, LinkInfo pickPrefix) {
        ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.UMS, pickPrefix);
    }
}
