/*
 * Builders are created fresh per call but remember their winning prefix in the manager's shared
 * map under their rule name, so every later builder for that rule reorders its hosts the same way.
 * A builder given a non-empty list through setPrefixes skips the local config lookup and the
 * reordering. The map is read and written only through the manager's synchronized methods, and
 * onDestroy forgets every pick.
 */
package com.garbelix.sdk.service.helper.prefixengine;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.BusinessFlowLogger;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out URL builders whose host prefixes come from the local config (LocalConfigManager
 * general services): the API gateway is tried at "apis-dsa" then "apis", UMS at "ums", PMS at
 * "pms", the cached API gateway at "apis-cache". An https host is followed by its http form. The
 * prefix that answered last is tried first next time.
 */
public class ServiceURLBuilderManager implements Module {

    private static final String TAG = "URLBuilderManager";

    private static final String[] APIGATEWAY_SERVICES = {"apis-dsa", "apis"};
    private static final String[] UMS_SERVICES = {"ums"};
    private static final String[] PMS_SERVICES = {"pms"};
    private static final String[] APIGATEWAY_CACHE_SERVICES = {"apis-cache"};

    /**
     * Keyed by rule name: the RuleType name, or "api_gateway_cache" for the cache builder, which
     * therefore keeps its own pick.
     */
    private final Map<String, LinkInfo> pickPrefixes = new HashMap<>();

    /**
     * Any type other than UMS or PMS, including APIGATEWAY, falls to the gateway services; e.g.
     * PMS yields rule "pms_rr" with service "pms".
     */
    public GPCServiceURLBuilder getServiceURLBuilder(GPCConfiguration configuration, RuleType type, String path) {
        String[] services;
        switch (type) {
            case UMS:
                services = UMS_SERVICES;
                break;
            case PMS:
                services = PMS_SERVICES;
                break;
            default:
                services = APIGATEWAY_SERVICES;
                break;
        }
        return new LocalConfigURLBuilder(type.getName(), services, path);
    }

    public GPCServiceURLBuilder getApiGatewayCacheUrlBuilder() {
        return new LocalConfigURLBuilder("api_gateway_cache", APIGATEWAY_CACHE_SERVICES, "");
    }

    public synchronized void setPickPrefix(String ruleName, LinkInfo pickPrefix) {
        pickPrefixes.put(ruleName, pickPrefix);
    }

    public synchronized LinkInfo getPickPrefix(String ruleName) {
        return pickPrefixes.get(ruleName);
    }

    private class LocalConfigURLBuilder implements GPCServiceURLBuilder {
        private final String ruleName;
        private final String[] services;
        private String path;
        private List<LinkInfo> links;

        LocalConfigURLBuilder(String ruleName, String[] services, String path) {
            this.ruleName = ruleName;
            this.services = services;
            this.path = path;
        }

        /**
         * A fresh list each call, so callers may shorten it while failing over.
         */
        @Override
        public synchronized List<LinkInfo> getPrefixes() {
            // Worked case for the gateway with both services on https: apis-dsa https, apis-dsa
            // http, apis https, apis http; if the remembered pick equals the third entry it moves
            // to the front.
            List<LinkInfo> hosts = new ArrayList<>();
            if (links != null && links.size() > 0) {
                hosts.addAll(links);
                return hosts;
            }
            for (String service : services) {
                String url = ModulesManager.getLocalConfigManager().getGeneralUrl(service).URL();
                hosts.add(new LinkInfo(url));
                if (url.startsWith("https://")) {
                    hosts.add(new LinkInfo("http://" + url.substring("https://".length())));
                }
            }
            LinkInfo picked = getPickPrefix(ruleName);
            // remove uses LinkInfo equality and succeeds only when the pick is still in the list,
            // so a pick whose host left the config is ignored rather than added.
            if (picked != null && hosts.remove(picked)) {
                hosts.add(0, picked);
            }
            BusinessFlowLogger.logi("URL_PREFIXES", ruleName + ":" + hosts);
            return hosts;
        }

        @Override
        public synchronized void setPrefixes(List<LinkInfo> prefixes) {
            this.links = prefixes;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public synchronized void setPickPrefix(Context context, LinkInfo prefix) {
            LogUtils.d(TAG, "select:" + prefix);
            ServiceURLBuilderManager.this.setPickPrefix(ruleName, prefix);
        }
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public synchronized void onDestroy() {
        pickPrefixes.clear();
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
