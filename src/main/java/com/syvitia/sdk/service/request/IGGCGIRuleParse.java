/*
 * Turns the "ums_rr" section of a JSON object into an IGGServerListModel named cgi_rule_config,
 * holding a list of prefixes, a rule mode and an update stamp. parse returns null when that key is
 * absent.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGCGIRuleParse implements IGGRuleParse{

    private static final String TAG="IGGCGIRuleParse";
    private static final String CONFIG_NAME = "cgi_rule_config";

    @Override
    public IGGServerListModel parse(JSONObject json) {
        IGGServerListModel model=null;
        // The model is created only inside this branch, so a JSON object without ums_rr yields
        // null, which is logged and returned.
        if(json.has("ums_rr")){
            Log.i(TAG,"ums_rr");
            try {
                model = new IGGServerListModel(CONFIG_NAME);
                JSONObject jb=json.getJSONObject("ums_rr");

                JSONArray ja=null;

                // A missing prefixes array leaves servers empty, and the model still receives that
                // empty list.
                if(jb.has("prefixes")){
                    ja=jb.getJSONArray("prefixes");
                }

                List<String> servers = new ArrayList<String>();
                if(ja!=null) {
                    int count = ja.length();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String sever = ja.getString(i);

                            servers.add(sever);
                        }
                    }
                }
                model.setSal(servers);

                String mode=null;
                if(jb.has("mode")){
                    mode=jb.getString("mode");
                }

                // Only "general" and "pick-over" set a mode. Any other value, an empty one or a
                // missing one leaves the model's own default.
                if(!(TextUtils.isEmpty(mode))) {
                    if ("general".equals(mode)){
                        model.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }

                    if ("pick-over".equals(mode)){
                        model.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }

                String update=null;
                if(jb.has("updated_at")){
                    update=jb.getString("updated_at");
                }

                if(!(TextUtils.isEmpty(update))) {
                    model.setUpdatedAt(update);
                }
            }catch (Exception ex){
                // Any JSON error, for example ums_rr not being an object, is printed, and the
                // model is still returned with whatever fields were set before the error.
                ex.printStackTrace();
            }
        }

        Log.i(TAG,"ums_rr-rule:"+model);

        return model;
    }


}
