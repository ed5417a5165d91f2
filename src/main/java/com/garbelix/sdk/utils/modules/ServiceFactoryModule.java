/*
 * Builds HTTP service clients for the API gateway and holds the gateway configuration and common
 * request headers. Each factory method creates a new service from a URL builder from the
 * serviceURLBuilderManager module, an HTTP client from Factory, a compatibility proxy and
 * apiGatewayConfig. It then attaches a default headers builder and two interceptors, and the
 * client wrappers sit on top of those methods. The context is captured in onPreInit and
 * apiGatewayConfig is built in onInitFinish, so services created before those stages receive null
 * for them unless setApiGatewayConfig was called.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.service.interceptors.HTTPCommonRequestHeaderInterceptor;
import com.garbelix.sdk.service.interceptors.HttpAccountSignInterceptor;
import com.garbelix.sdk.service.request.api.APIGatewayConfig;
import com.garbelix.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.garbelix.sdk.service.request.api.APIGatewayHTTPServiceCallback;
import com.garbelix.sdk.service.request.api.APIGatewayMultiLinkImpl;
import com.garbelix.sdk.service.request.api.APIGatewayMultiLinkImplRefactor;
import com.garbelix.sdk.service.request.api.BaseHTTPService;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.SimpleServiceClient;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.service.request.prefixe.IServiceCall;
import com.garbelix.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.garbelix.sdk.utils.common.GPCPersistence;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactoryModule implements Module {
    private static final String TAG = "ServiceFactoryModule";

    /**
     * Persistence key under which onInitFinish stores the serialised gateway config.
     */
    public static final String APIGATEWAY_CONFIG  = "apigateway_config";

	/**
	 * Both header maps are merged through their setters and returned live by their getters, so
	 * entries accumulate and callers can change a map directly.
	 */
	private Map<String, String> commonApiRequestHeaders = new HashMap<>();
    private Map<String, String> commonWebViewRequestHeaders = new HashMap<>();

    /**
     * Null until onInitFinish or setApiGatewayConfig runs; onInitFinish replaces any value set
     * earlier.
     */
    private APIGatewayConfig apiGatewayConfig;

    private Context context;

    public APIGatewayConfig getApiGatewayConfig() {
        return apiGatewayConfig;
    }

    public void setApiGatewayConfig(APIGatewayConfig apiGatewayConfig) {
        this.apiGatewayConfig = apiGatewayConfig;
    }

    public HTTPService getApiGatewayCacheUrlService(){
        GPCServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getApiGatewayCacheUrlBuilder();

        // One proxy instance feeds both the service and its headers builder, so both read the same
        // family, guest device id and server time. This variant sends FIRST_OPEN when no guest
        // device id exists.
        GuestDeviceIdFallbackProxy guestDeviceIdFallbackProxy = new GuestDeviceIdFallbackProxy();

        BaseHTTPService mHttpService = new APIGatewayMultiLinkImpl(context, Factory.httpFactory().createHTTPClient(), builder, guestDeviceIdFallbackProxy, apiGatewayConfig);
        APIGatewayDefaultHeadersBuilder apiDefaultHeaders = new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, guestDeviceIdFallbackProxy);
        mHttpService.setHeadersBuilder(apiDefaultHeaders);
        // Interceptors are added in this order, common headers before account signing.
        mHttpService.addHTTPInterceptor(new HTTPCommonRequestHeaderInterceptor());
        mHttpService.addHTTPInterceptor(new HttpAccountSignInterceptor());
        return mHttpService;
    }

    @Deprecated
    public HTTPService getHTTPService() {
        // Resolves the gateway URL builder from the current configuration, using the APIGATEWAY
        // rule and an empty third argument.
        GPCServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(GPCConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");

        ModulesCompatProxy modulesCompatProxy = new ModulesCompatProxy();

        BaseHTTPService mHttpService = new APIGatewayMultiLinkImpl(context, Factory.httpFactory().createHTTPClient(), builder, modulesCompatProxy, apiGatewayConfig);
        APIGatewayDefaultHeadersBuilder apiDefaultHeaders = new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, modulesCompatProxy);
        mHttpService.setHeadersBuilder(apiDefaultHeaders);
        mHttpService.addHTTPInterceptor(new HTTPCommonRequestHeaderInterceptor());
        mHttpService.addHTTPInterceptor(new HttpAccountSignInterceptor());
        return mHttpService;
    }

    public HTTPService getHTTPServiceRefactor() {
        GPCServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(GPCConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");

        ModulesCompatProxy modulesCompatProxy = new ModulesCompatProxy();

        // Same assembly as getHTTPService, but with the refactored multi-link implementation.
        BaseHTTPService mHttpService = new APIGatewayMultiLinkImplRefactor(context, Factory.httpFactory().createHTTPClient(), builder, modulesCompatProxy, apiGatewayConfig);
        APIGatewayDefaultHeadersBuilder apiDefaultHeaders = new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, modulesCompatProxy);
        mHttpService.setHeadersBuilder(apiDefaultHeaders);
        mHttpService.addHTTPInterceptor(new HTTPCommonRequestHeaderInterceptor());
        mHttpService.addHTTPInterceptor(new HttpAccountSignInterceptor());
        return mHttpService;
    }

    public IServiceCall getServiceCall(){
        // Every call builds a new HTTP service; nothing is cached between calls.
        HTTPService mHttpService = getHTTPService();
        return new ServiceCallAGImpl(mHttpService);
    }

    @Deprecated
    public ILegacyServiceClient getService(){
        HTTPService mHttpService = getHTTPService();
        return new LegacyServiceClient(mHttpService);
    }

    public ILegacyServiceClient getServiceRefactor(){
        HTTPService mHttpService = getHTTPServiceRefactor();
        return new LegacyServiceClient(mHttpService);
    }

    public IServiceClient getServiceClient() {
        return new SimpleServiceClient(getHTTPService());
    }

    public IServiceClient getApiGatewayCacheClient() { return new SimpleServiceClient(getApiGatewayCacheUrlService()); }

    public Map<String, String> getCommonApiRequestHeaders() {
        return commonApiRequestHeaders;
    }
    public void setCommonApiRequestHeaders(Map<String, String> requestHeader) {
        // putAll merges into the existing map: new keys are added, matching keys are overwritten
        // and nothing is removed. A null argument throws NullPointerException.
        this.commonApiRequestHeaders.putAll(requestHeader);
    }

    public Map<String, String> getCommonWebViewRequestHeaders() {
        return commonWebViewRequestHeaders;
    }

    public void setCommonWebViewRequestHeaders(Map<String, String> requestHeader) {
        this.commonWebViewRequestHeaders.putAll(requestHeader);
    }

    @Override
    public void onInitFinish() {
        apiGatewayConfig = new APIGatewayConfig();
        // Rebuilt from the current configuration at the end of initialisation, discarding any
        // config set earlier through setApiGatewayConfig.
        apiGatewayConfig.setGameId(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        apiGatewayConfig.setToken(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        apiGatewayConfig.setSecretKey(GPCConfigurationManager.sharedInstance().configuration().getSecretKey());

        // Written with the context captured in onPreInit, so onPreInit must run first. Each
        // onInitFinish call rewrites the stored value under APIGATEWAY_CONFIG.
        GPCPersistence persistence = new GPCPersistence(this.context);
        String s = apiGatewayConfig.toPersistenceData();
        persistence.writeString(APIGATEWAY_CONFIG, s );


    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // Only the context is kept; the configuration is read later from GPCConfigurationManager.
        this.context = context;
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {

    }

    /**
     * Static, so it can be created without a module instance. It resolves every value on demand
     * through ModulesManager, which means the modules it uses must be reachable when a request
     * runs.
     */
    public static class ModulesCompatProxy implements APIGatewayDefaultHeadersBuilder.CompatProxy, APIGatewayHTTPServiceCallback.Handler {

        @Override
        public String getFamily() {
            return ModulesManager.getLocalConfigManager().getIdAlias();
        }

        @Override
        public String getGuestDeviceId() {
            return ModulesManager.dataCenterModule().getGuestDeviceId();
        }

        @Override
        public long getServerTime() {
            try {
                // Uses the synchronised server timestamp when ServerTimeModule reports one.
                // Otherwise, or if the lookup throws, it falls back to the device clock in
                // milliseconds.
                if(ServerTimeModule.sharedInstance().isSynchronizedServerTime()) {
                    long serverTimestamp = ServerTimeModule.sharedInstance().getSeverTimestamp();
                    LogUtils.d(TAG, "severTimestamp:" + serverTimestamp);
                    return serverTimestamp;
                } else {
                    LogUtils.d(TAG, "without Async Server Time");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

            return System.currentTimeMillis();
        }

        @Override
        public void onInvalidDate() {
            // Starts a new server time sync, so later getServerTime calls can use the server
            // timestamp once it is synchronised.
            ServerTimeModule.sharedInstance().syncServerTime();
        }
    }

    /**
     * Inner non-static class, so it needs an enclosing ServiceFactoryModule instance, as
     * getApiGatewayCacheUrlService provides.
     */
    public class GuestDeviceIdFallbackProxy extends ModulesCompatProxy {
        @Override
        public String getGuestDeviceId() {

            String guestDeviceId = super.getGuestDeviceId();
            // TextUtils.isEmpty treats null and the empty string alike, so either one yields the
            // FIRST_OPEN marker.
            if(!TextUtils.isEmpty(guestDeviceId)){
                return guestDeviceId;
            }else{
                return "FIRST_OPEN";
            }
        }

    }
}
