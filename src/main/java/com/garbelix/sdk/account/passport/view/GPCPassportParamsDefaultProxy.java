package com.garbelix.sdk.account.passport.view;

import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Every field is a String or a primitive, so the proxy stays Serializable when it travels in the
 * intent.
 */
public class GPCPassportParamsDefaultProxy implements IGPCPassportParamsProxy {
    private final int scenario;
    private final boolean isForAudting;
    private final String headerBackground;

    public GPCPassportParamsDefaultProxy(int scenario, boolean isForAudting, String headerBackground) {
        this.scenario = scenario;
        this.isForAudting = isForAudting;
        this.headerBackground = headerBackground;
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAudting;
    }

    @Override
    public String getHeaderBackground() {
        return headerBackground;
    }

    /**
     * The same version and family headers the other passport pages send.
     */
    @Override
    public Map<String, String> getHeaders(String requestURL) {
        Map<String, String> headers = new HashMap<>();
        // A new map is built on each call, so the page may change it. requestURL is not read, and
        // every URL gets the same headers.
        headers.put("x-gpc-ver", "1.0");
        // The alias is read on each call, not cached in the proxy.
        headers.put("x-gpc-family", ModulesManager.getLocalConfigManager().getIdAlias());
        return headers;
    }

    /**
     * Read when the page loads, not when the proxy is made, so headers set in between are sent.
     */
    @Override
    public Map<String, String> getCommonWebViewRequestHeaders() {
        return ModulesManager.serviceFactory().getCommonWebViewRequestHeaders();
    }
}
