/*
 * A module that keeps one server list model per rule family and hands out URL builders loaded with
 * those models' prefix order. At pre-init it registers a parser for each of the three rule types
 * and subscribes to the primary app-config notification. Each notification parses the config's
 * metadata JSON with every parser and stores the results by type. getServiceURLBuilder creates one
 * builder per family on first request and reuses it afterwards. Prefixes are loaded into a builder
 * only when it is created; later calls only change the path. setPickPrefix passes a chosen prefix
 * on to the matching model.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.helper.prefixengine.ag.IGGAPIGatewayRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.ag.IGGAPIGatewayURLBuilder;
import com.syvitia.sdk.service.helper.prefixengine.cgi.IGGCGIRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.cgi.IGGCGIServiceURLBuilder;
import com.syvitia.sdk.service.helper.prefixengine.payment.IGGPaymentRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.payment.IGGPaymentServiceURLBuilder;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IGGServiceURLBuilderManager implements IGGNotificationCenter.Observer, Module {

    private static final String TAG = "URLBuilderManager";
    /**
     * Parser per rule type, filled in onPreInit just before the observer is registered;
     * onNotification runs every entry.
     */
    private Map<IGGRuleType, IGGRuleParse> parses;
    /**
     * Latest parse result per type. A value can be null when its parser returned null.
     */
    private Map<IGGRuleType, ServerListModel> serverListModels = new HashMap<>();

    /**
     * Cached builders, one per family, each created on first request in getServiceURLBuilder.
     */
    private IGGServiceURLBuilder serviceURLBuilderUMS;
    private IGGServiceURLBuilder serviceURLBuilderPMS;
    private IGGServiceURLBuilder serviceURLBuilderAG;

    @Override
    public void onPreInit(Context context) {
        parses = new HashMap<>();
        parses.put(IGGRuleType.UMS, new IGGCGIRuleParse(context));
        parses.put(IGGRuleType.PMS, new IGGPaymentRuleParse(context));
        parses.put(IGGRuleType.APIGATEWAY, new IGGAPIGatewayRuleParse(context));
        // This registration is what makes onNotification run; onDestroy removes it using the same
        // key.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification",this);
    }

    @Override
    public void onDestroy() {
        // Clears the stored models. Builders already created keep the prefixes they were given.
        serverListModels.clear();
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification",this);
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onGameIdChange(String beforeGameId, String nowGameId) {

    }

    @Override
    public void onIGGIdChange(String beforeIggId, String nowIggId) {

    }

    @Override
    public void onInitFinish() {

    }

    /**
     * Does nothing when no model is stored for the type, e.g. before the first config
     * notification.
     */
    public void setPickPrefix(IGGRuleType type, LinkInfo pickPrefix){
        if (serverListModels == null) {
            LogUtils.d(TAG, "setPickPrefix serverListModels is null.");
            return;
        }
        ServerListModel serverListModel = serverListModels.get(type);
        if (serverListModel != null) {
            serverListModel.setPickPrefix(pickPrefix);
        }
    }

    /**
     * Returns the cached builder for the type with its path replaced. Any type other than UMS and
     * PMS maps to the API gateway builder.
     */
    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType type, String path){
        IGGServiceURLBuilder serviceURLBuilder;
        switch (type){
            case UMS:
                if (serviceURLBuilderUMS != null){
                    serviceURLBuilderUMS.setPath(path);
                    return serviceURLBuilderUMS;
                }
                serviceURLBuilderUMS = new IGGCGIServiceURLBuilder();
                serviceURLBuilder = serviceURLBuilderUMS;
                break;
            case PMS:
                if (serviceURLBuilderPMS != null){
                    serviceURLBuilderPMS.setPath(path);
                    return serviceURLBuilderPMS;
                }
                serviceURLBuilderPMS = new IGGPaymentServiceURLBuilder();
                serviceURLBuilder = serviceURLBuilderPMS;
                break;
            default:
                if (serviceURLBuilderAG != null){
                    serviceURLBuilderAG.setPath(path);
                    return serviceURLBuilderAG;
                }
                serviceURLBuilderAG = new IGGAPIGatewayURLBuilder();
                serviceURLBuilder = serviceURLBuilderAG;
                break;
        }

        // The prefix list is computed once, from the model's getPickPrefix at this moment; with no
        // model yet it is empty. Later setPickPrefix calls change the model but not this builder's
        // list.
        List<LinkInfo> prefixes = new ArrayList<>();
        if (serverListModels != null){
            ServerListModel serverListModel = serverListModels.get(type);
            if (serverListModel != null){
                prefixes.addAll(serverListModel.getPickPrefix());
            }
        }

        serviceURLBuilder.setPrefixes(prefixes);
        serviceURLBuilder.setPath(path);
        return serviceURLBuilder;
    }

    /**
     * Ignores null notifications and payloads that are not LoadedPrimaryAppConfigEvent. Returns
     * without any change when the metadata is empty.
     */
    @Override
    public void onNotification(IGGNotification arg) {
        if (arg == null){
            return;
        }
        if (!(arg.getObject() instanceof LoadedPrimaryAppConfigEvent)){
            LogUtils.e(TAG,"error type:"+arg.getObject());
            return;
        }
        String metaData = ((LoadedPrimaryAppConfigEvent) arg.getObject()).getPrimaryAppConfig().getMetaData();
        if (TextUtils.isEmpty(metaData)){
            return;
        }
        // Each parser reads the same metadata JSON, and its result, null or not, overwrites the
        // stored model for its type. Invalid JSON leaves all models untouched. An exception
        // partway through the loop keeps the types already stored, which depend on HashMap
        // iteration order.
        try {
            JSONObject metaJson = new JSONObject(metaData);
            for (IGGRuleType type :
                    parses.keySet()) {
                ServerListModel serverListModel = parses.get(type).parse(metaJson);
                if (serverListModel != null) {
                    LogUtils.i(TAG,"IGGServiceRule-mode:"+serverListModel.getSalRuleMode());
                } else {
                    LogUtils.e(TAG,"type:"+type+", IGGServiceRule is null!");
                }
                serverListModels.put(type, serverListModel);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public Map<IGGRuleType, IGGRuleParse> getParses() {
        return parses;
    }

    public void setParses(Map<IGGRuleType, IGGRuleParse> parses) {
        this.parses = parses;
    }

    public Map<IGGRuleType, ServerListModel> getServerListModels() {
        return serverListModels;
    }

    /**
     * If the map is set to null, setPickPrefix and getServiceURLBuilder skip their model lookups.
     * onNotification's store then fails inside its catch, and onDestroy throws.
     */
    public void setServerListModels(Map<IGGRuleType, ServerListModel> serverListModels) {
        this.serverListModels = serverListModels;
    }

    public IGGServiceURLBuilder getServiceURLBuilderUMS() {
        return serviceURLBuilderUMS;
    }

    public void setServiceURLBuilderUMS(IGGServiceURLBuilder serviceURLBuilderUMS) {
        this.serviceURLBuilderUMS = serviceURLBuilderUMS;
    }

    public IGGServiceURLBuilder getServiceURLBuilderPMS() {
        return serviceURLBuilderPMS;
    }

    public void setServiceURLBuilderPMS(IGGServiceURLBuilder serviceURLBuilderPMS) {
        this.serviceURLBuilderPMS = serviceURLBuilderPMS;
    }

    public IGGServiceURLBuilder getServiceURLBuilderAG() {
        return serviceURLBuilderAG;
    }

    public void setServiceURLBuilderAG(IGGServiceURLBuilder serviceURLBuilderAG) {
        this.serviceURLBuilderAG = serviceURLBuilderAG;
    }
}
