/*
 * Carries the web login settings (scenario, review flag and header color) from
 * IGGPassportLoginManager into IGGPassportWebViewActivity. It is Serializable through its
 * interface, so it travels inside the launching Intent. getUserAgent and getHeaders compute their
 * results at call time from global configuration, not from fields.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.helper.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.prefixe.IServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.prefixe.ServiceCallDefaultCommonHeadsBuilder;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {
    private int scenario;
    private boolean isForAudting;
    private int headerBackground;


    /**
     * Leaves scenario at 0, the review flag false and the header color 0.
     */
    public IGGPassportParamsDefaultProxy() {
    }

    public IGGPassportParamsDefaultProxy(int scenario, boolean isForAudting, int headerBackground) {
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
        return this.isForAudting;
    }

    @Override
    public String getUserAgent() {
        IGGUserAgentGenerator userAgent = new IGGUserAgentGenerator();
        return userAgent.generate();
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String requestURL) {

        // The sign value is the MD5 string of the configured game id, lowercased with Locale.US so
        // the result does not depend on the device locale. An empty digest is passed on unchanged.
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        MD5 md5 = new MD5();
        String sign = md5.getMD5ofStr(gameId);
        if (!TextUtils.isEmpty(sign)) {
            sign = sign.toLowerCase(Locale.US);
        }

        IServiceCallCommonHeadsBuilder headsBuilder = new ServiceCallDefaultCommonHeadsBuilder(gameId, sign, "2.5");
        // Removes every occurrence of the passport host from the URL, so for a URL that starts
        // with that host the builder receives only the remaining path and query.
        String path = requestURL.replace(IGGURLHelper.getIGGPassportHost(), "");
        Map<String, String> heads = headsBuilder.build(path, new HashMap<String, String>());
        // Returns a fresh HashMap, so the caller can modify it without touching the map the
        // builder returned.
        return new HashMap<String, String>(heads);
    }
}
