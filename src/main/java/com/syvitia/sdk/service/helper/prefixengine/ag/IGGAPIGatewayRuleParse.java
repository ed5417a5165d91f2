/*
 * Turns the "apis" section of a server JSON response into a ServerListModelLinkImpl for the API
 * gateway, persisted under its own preferences file name. It reads apis.v1.prefixes as arrays of
 * protocol, host and weight and builds one URL per entry. It then applies the v1 mode and the
 * apis-level updated_at. A missing "apis" or "v1" object, or any JSONException outside the
 * per-entry guard, yields null, so callers must handle a null model.
 */
package com.syvitia.sdk.service.helper.prefixengine.ag;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.IGGSALRuleMode;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModelLinkImpl;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIGateway-rule解析模块.
 *
 */
public class IGGAPIGatewayRuleParse implements IGGRuleParse {

    private final static String TAG = "IGGAPIGatewayRuleParse";
    private static final String APIGATEWAY_RULE_CONFIG_FILENAME = "apigateway_rule_config";

    private Context context;

    public IGGAPIGatewayRuleParse(Context context) {
        this.context = context;
    }

    @Override
    public ServerListModel parse(JSONObject data) {

        ServerListModelLinkImpl serverListModel = null;
        // isNull is true both for an absent key and for a JSON null, so either case skips parsing
        // and returns null.
        if (!data.isNull("apis")) {
            try {
                JSONObject v1Data = null;
                JSONObject apis = data.getJSONObject("apis");
                if (apis != null && !apis.isNull("v1")) {
                    v1Data = apis.getJSONObject("v1");
                    // 解析APIGateway-RULE
                    serverListModel = new ServerListModelLinkImpl(context, APIGATEWAY_RULE_CONFIG_FILENAME);
                    JSONArray prefixes = null;
                    List<LinkInfo> sal = new ArrayList<>();
                    if (!v1Data.isNull("prefixes")) {
                        prefixes = v1Data.getJSONArray("prefixes");
                        for (int i = 0; i < prefixes.length(); i++) {
                            // This call sits outside the per-entry try below. An element that is
                            // not an array therefore throws a JSONException that reaches the outer
                            // catch and discards the whole model.
                            JSONArray serverInfo = prefixes.getJSONArray(i);
                            if (serverInfo != null) {
                                try {
                                    // Entries with fewer than three items are skipped silently,
                                    // and any items past the third are ignored.
                                    if (serverInfo.length() >= 3) {
                                        StringBuilder builder = new StringBuilder();
                                        int protocol = serverInfo.getInt(0);
                                        String host = serverInfo.getString(1);
                                        long weight = serverInfo.getInt(2);
                                        if (protocol == 1) {
                                            builder.append("https://");
                                        } else {
                                            builder.append("http://");
                                        }
                                        builder.append(host);
                                        LinkInfo url = new LinkInfo(builder.toString(), weight);
                                        sal.add(url);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "", e);
                                }
                            }
                        }
                    }
                    serverListModel.setSal(sal);

                    String mode = null;

                    if (v1Data.has("mode")) {
                        mode = v1Data.getString("mode");
                    }
                    // A mode other than "general" or "pick-over" leaves the GENERAL default set by
                    // the constructor.
                    if (!TextUtils.isEmpty(mode)) {
                        if ("general".equals(mode)) {
                            serverListModel.setSalRuleMode(IGGSALRuleMode.GENERAL);
                        }
                        if ("pick-over".equals(mode)) {
                            serverListModel.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                        }
                    }

                    String updatedAt = null;
                    // updated_at is read from the apis object, not from v1, and is stored only
                    // when a mode was given, so without a mode the model keeps a null updatedAt.
                    if (apis.has("updated_at")) {
                        updatedAt = apis.getString("updated_at");
                    }
                    if (!TextUtils.isEmpty(mode)) {
                        serverListModel.setUpdatedAt(updatedAt);
                    }

                    LogUtils.d(TAG, "apigateway-rule:" + serverListModel);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                serverListModel = null;
            }
        }

        return serverListModel;
    }
}
