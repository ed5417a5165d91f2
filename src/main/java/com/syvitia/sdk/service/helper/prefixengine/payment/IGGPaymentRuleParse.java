/*
 * Turns the "pms_rr" object of a server configuration JSON into an IGGServerListModel backed by
 * the payment_rule_config file. Its "prefixes" strings become LinkInfo entries, "mode" picks a
 * rule mode, and "updated_at" is copied across. A server object without "pms_rr" yields null. Any
 * JSON or construction failure is logged, and the method returns whatever model had been built up
 * to that point, which may be only partly filled.
 */
package com.syvitia.sdk.service.helper.prefixengine.payment;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.IGGSALRuleMode;
import com.syvitia.sdk.service.helper.prefixengine.IGGServerListModel;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGPaymentRuleParse implements IGGRuleParse {
    private static final String TAG = "IGGPaymentRuleParse";

    private static final String PAYMENT_RULE_CONFIG_FILENAME = "payment_rule_config";

    private Context context;

    public IGGPaymentRuleParse(Context context) {
        this.context = context;

    }

    @Override
    public ServerListModel parse(JSONObject server) {
        IGGServerListModel serverInfo = null;
        if (server.has("pms_rr")) {
            LogUtils.i(TAG, "pms_rr");
            try {
                serverInfo = new IGGServerListModel(this.context, PAYMENT_RULE_CONFIG_FILENAME);

                JSONObject pms_rr = server.getJSONObject("pms_rr");
                JSONArray prefixes = null;
                String mode = null, updatedAt = null;

                if (pms_rr.has("prefixes")) {
                    prefixes = pms_rr.getJSONArray("prefixes");
                }
                // An absent or empty "prefixes" array still stores an empty list, so once parsing
                // reaches this point the model's prefix list is set.
                List<LinkInfo> sal = new ArrayList<>();
                if (prefixes != null) {
                    int prefixesLen = prefixes.length();
                    if (prefixesLen > 0) {
                        for (int i = 0; i < prefixesLen; i++) {
                            // The array order is kept, so the first prefix listed becomes the
                            // first LinkInfo.
                            sal.add(new LinkInfo(prefixes.getString(i)));
                        }
                    }
                }
                serverInfo.setSal(sal);

                if (pms_rr.has("mode")) {
                    mode = pms_rr.getString("mode");
                }
                // Only the exact strings "general" and "pick-over" set a mode. Any other value, or
                // an empty one, leaves the rule mode unset by this parser.
                if (!TextUtils.isEmpty(mode)) {
                    if ("general".equals(mode)) {
                        serverInfo.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }
                    if ("pick-over".equals(mode)) {
                        serverInfo.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }

                if (pms_rr.has("updated_at")) {
                    updatedAt = pms_rr.getString("updated_at");
                }
                if (!TextUtils.isEmpty(mode)) {
                    serverInfo.setUpdatedAt(updatedAt);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        // Also logs a null result when "pms_rr" is absent.
        LogUtils.i(TAG, "pms_rr-rule:" + serverInfo);
        return serverInfo;
    }
}
