/*
 * Supplies the URL prefixes for payment service calls. Prefixes set from parsed rules are returned
 * when there are any, and two built-in defaults otherwise. A chosen prefix is passed to the shared
 * service URL builder manager under the PMS rule type rather than kept on this instance.
 */
package com.syvitia.sdk.service.helper.prefixengine.payment;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.List;

public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "PaymentURLBuilder";

    private static final List<LinkInfo> DEFAULT_PREFIXES = new ArrayList<>();
    static {
        DEFAULT_PREFIXES.add(new LinkInfo("https://pay-gateway.example"));
        DEFAULT_PREFIXES.add(new LinkInfo("https://pay.example"));
    }

    private String path;
    private List<LinkInfo> prefixes;

    @Override
    public void setPrefixes(List<LinkInfo> prefixes) {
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
    public List<LinkInfo> getPrefixes() {
        // Returns a new list on each call, so callers can reorder or trim it without touching the
        // stored prefixes or DEFAULT_PREFIXES. A null stored list and an empty one both fall back
        // to the defaults, in their listed order.
        List<LinkInfo> prefixes = new ArrayList<>();
        if (this.prefixes != null && this.prefixes.size() > 0) {
            prefixes.addAll(this.prefixes);
        }

        if (prefixes.size() == 0) {
            IGGBusinessFlowLogger.logw("Payment_PREFIXES", "Use Default Prefixes.");
            prefixes.addAll(DEFAULT_PREFIXES);
        }

        return prefixes;
    }

    @Override
    public void setPickPrefix(Context context, LinkInfo pickPrefix) {
        ModulesManager.serviceURLBuilderManager().setPickPrefix(IGGRuleType.PMS, pickPrefix);
    }

}
