/*
 * Turns the "ums_rr" section of a server JSON response into an IGGServerListModel stored under the
 * CGI preferences file name. Prefixes are plain URL strings taken in order, after which the mode
 * and updated_at from the same object are applied. Unlike the API gateway parser, a failure part
 * way through is only logged, so the caller can get a model holding whatever was set before the
 * error. Without "ums_rr" the result is null.
 */
package com.syvitia.sdk.service.helper.prefixengine.cgi;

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

/**
 * CGI-rule 解析模块.
 *
 */
public class IGGCGIRuleParse implements IGGRuleParse {
    private final static String TAG = "IGGCGIRuleParse";

    private Context context;
    private static final String CGI_RULE_CONFIG_FILENAME = "cgi_rule_config";

    public IGGCGIRuleParse(Context context) {
        this.context = context;
    }

    @Override
    public ServerListModel parse(JSONObject data) {

        IGGServerListModel serverListModel = null; //解析ＣＧＩ－ＲＵＬＥ

        // has is false only for an absent key. A JSON null value therefore still enters the block,
        // and getJSONObject then throws into the catch below, which returns the empty model just
        // created.
        if (data.has("ums_rr")) {
            LogUtils.d(TAG, "ums_rr");
            try {
                serverListModel = new IGGServerListModel(context, CGI_RULE_CONFIG_FILENAME);
                JSONObject ums_rr = data.getJSONObject("ums_rr");
                JSONArray prefixes = null;
                if (ums_rr.has("prefixes")) {
                    prefixes = ums_rr.getJSONArray("prefixes");
                }
                List<LinkInfo> sal = new ArrayList<>();
                if (prefixes != null) {
                    int length = prefixes.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            // Each entry becomes a LinkInfo built from its string as given, with
                            // no protocol or weight parsed.
                            String prefix = prefixes.getString(i);
                            LinkInfo url = new LinkInfo(prefix);
                            sal.add(url);
                        }
                    }
                }
                serverListModel.setSal(sal);
                String mode = null;
                if (ums_rr.has("mode")) {
                    mode = ums_rr.getString("mode");
                }
                if (!TextUtils.isEmpty(mode)) {
                    if ("general".equals(mode)) {
                        serverListModel.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }
                    if ("pick-over".equals(mode)) {
                        serverListModel.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }

                String updatedAt = null;
                if (ums_rr.has("updated_at")) {
                    updatedAt = ums_rr.getString("updated_at");
                }
                // As in the gateway parser, updated_at is kept only when a mode is present, and
                // here it is read from ums_rr itself.
                if (!TextUtils.isEmpty(mode)) {
                    serverListModel.setUpdatedAt(updatedAt);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        LogUtils.d(TAG, "ums_rr-rule:"+serverListModel);

        return serverListModel;
    }
}
