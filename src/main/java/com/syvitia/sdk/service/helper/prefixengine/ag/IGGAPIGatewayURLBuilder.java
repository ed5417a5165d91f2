/*
 * Supplies the prefix links for API gateway requests, along with a path. setPrefixes and
 * setPickPrefix replace the held list under the same lock that getPrefixes uses. getPrefixes
 * returns a fresh copy, falling back to four built-in links when nothing usable is set.
 */
package com.syvitia.sdk.service.helper.prefixengine.ag;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * APIGateway URL构建实现.
 *
 */
public class IGGAPIGatewayURLBuilder implements IGGServiceURLBuilder {

    private final static String TAG = "APIGatewayURLBuilder";
    private String path;
    /**
     * Built-in fallback hosts, each in https and http form, all with weight 10.
     */
    private static final List<LinkInfo> DEFAULT_LINKS = new ArrayList<LinkInfo>();

    static {
        DEFAULT_LINKS.add(new LinkInfo("https://apis-dsa.gateway.example", 10L));
        DEFAULT_LINKS.add(new LinkInfo("http://apis-dsa.gateway.example", 10L));
        DEFAULT_LINKS.add(new LinkInfo("https://apis.gateway.example", 10L));
        DEFAULT_LINKS.add(new LinkInfo("http://apis.gateway.example", 10L));
    }

    private List<LinkInfo> links;

    @Override
    public synchronized void setPrefixes(List<LinkInfo> links) {
        this.links = links;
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
    public synchronized List<LinkInfo> getPrefixes() {
        List<LinkInfo> hosts = new ArrayList<LinkInfo>();
        // A null list and an empty list both count as unset, so setPrefixes with an empty list
        // brings back the defaults on the next read.
        if (links != null && links.size() > 0) {
            hosts.addAll(links);
        }
        if (hosts.size() == 0) {
            IGGBusinessFlowLogger.logw("APIGateway_PREFIXES", "Use Default Prefixes.");
            hosts.addAll(DEFAULT_LINKS);
        }

        return hosts;
    }

    @Override
    public synchronized void setPickPrefix(Context context, LinkInfo link) {
        LogUtils.d(TAG, "select:" + link);
        // The pick narrows this builder to that single link, so later getPrefixes calls return
        // only it until setPrefixes runs again. The link is also passed on tagged with the
        // APIGATEWAY rule type.
        this.links = new ArrayList<LinkInfo>();
        this.links.add(link);

        ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.APIGATEWAY, link);
    }
}
