/*
 * Builds the HTTP service stack for API gateway requests and keeps the gateway credentials it
 * needs. onPreInit stores the Context, and onInitFinish builds an APIGatewayConfig from the SDK
 * configuration and persists it. Each getter then wires a fresh multi-link HTTP service with a URL
 * builder, a headers builder over that config and a ModulesCompatProxy, and wraps it in a service
 * client or call object. The proxy connects those request classes to other modules for the device
 * id and server time.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.service.request.api.APIGatewayConfig;
import com.syvitia.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.syvitia.sdk.service.request.api.APIGatewayHTTPServiceCallback;
import com.syvitia.sdk.service.request.api.APIGatewayMultiLinkImpl;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.service.request.client.IServiceClient;
import com.syvitia.sdk.service.request.client.SimpleServiceClient;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;
import com.syvitia.sdk.service.request.prefixe.IServiceCall;
import com.syvitia.sdk.service.request.prefixe.ServiceCallAGImpl;
import com.syvitia.sdk.utils.common.IGGPersistence;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

public class ServiceFactoryModule implements Module{
	private static final String TAG = "ServiceFactoryModule";

	/**
	 * 持久化名字
	 */
	public static final String APIGATEWAY_CONFIG = "apigateway_config";

	private Context context;
	/**
	 * Stays null until onInitFinish, so a headers builder created before then receives null.
	 */
	private APIGatewayConfig apiGatewayConfig;

	@Override
	public void onPreInit(Context context) {
		this.context = context;
	}

	@Override
	public void onAsyncInit() {

	}

	@Override
	public void onInitFinish() {
		apiGatewayConfig = new APIGatewayConfig();
		apiGatewayConfig.setGameId(IGGConfigurationManager.sharedInstance().configuration().getGameId()); //GameId
		// The game id is used as both the game id and the token.
		apiGatewayConfig.setToken(IGGConfigurationManager.sharedInstance().configuration().getGameId());
		apiGatewayConfig.setSecretKey(IGGConfigurationManager.sharedInstance().configuration().getSecretKey()); //SecurityKey
		// The config is persisted under APIGATEWAY_CONFIG each time init finishes, overwriting the
		// earlier value.
		new IGGPersistence(context).writeString(APIGATEWAY_CONFIG, apiGatewayConfig.toPersistenceData()); //持久化
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}

	@Override
	public void onIGGIdChange(String oldIggId, String newIggId) {

	}

	public IServiceClient getServiceClient() {
		// Every call builds a new HTTP service, so clients do not share one service instance.
		return new SimpleServiceClient(getHTTPService());
	}


    public IServiceCall getServiceCall() {
        return new ServiceCallAGImpl(getHTTPService());
    }

    /**
	 * 获取旧版服务客户端
	 * @return
     */
	public ILegacyServiceClient getService() {
		return new LegacyServiceClient(getHTTPService());
	}

	public HTTPService getHTTPService() {

		// Resolves gateway URLs by the APIGATEWAY rule with an empty last argument. This needs the
		// registry filled by onCreate and the context set by onPreInit.
		IGGServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(context, IGGRuleType.APIGATEWAY, "");
		// One proxy serves both the HTTP service and the headers builder.
		ModulesCompatProxy proxy = new ModulesCompatProxy();
		APIGatewayMultiLinkImpl httpService = new APIGatewayMultiLinkImpl(context, Factory.httpFactory().createHTTPClient(), builder, proxy);
        APIGatewayDefaultHeadersBuilder headersBuilder = new APIGatewayDefaultHeadersBuilder(apiGatewayConfig, proxy);

        httpService.setHeadersBuilder(headersBuilder);

		return httpService;
	}

	public APIGatewayConfig getApiGatewayConfig() {
		return apiGatewayConfig;
	}

	public void setApiGatewayConfig(APIGatewayConfig apiGatewayConfig) {
		this.apiGatewayConfig = apiGatewayConfig;
	}

	public static class ModulesCompatProxy implements
            APIGatewayDefaultHeadersBuilder.CompatProxy,
			APIGatewayHTTPServiceCallback.Handler
    {
		@Override
		public String getGuestDeviceId() {
			return ModulesManager.dataCenterModule().getGuestDeviceId();
		}

		@Override
		public void onInvalidDate() {
			// serverTimeModule() is null if ServerTimeModule was ignored or if the registry was
			// cleared by onDestroy.
			if (ModulesManager.serverTimeModule() == null) {
				LogUtils.e(TAG, "serverTimeModule is null.");
				return;
			}

			// An invalid-date callback starts an NTP resync, which itself does nothing within a
			// minute of the last NTP success.
			ModulesManager.serverTimeModule().syncServerTime();
		}

		@Override
		public long getServerTime() {
			if(ModulesManager.serverTimeModule() != null) {
				if(ModulesManager.serverTimeModule().isSynchronizedServerTime()) {
					long severTimestamp = ModulesManager.serverTimeModule().getSeverTimestamp();
					LogUtils.d(TAG, "severTimestamp:"+ severTimestamp);
					return severTimestamp;
				} else {
					LogUtils.d(TAG,"without Async Server Time");
				}
			} else {
				LogUtils.e(TAG,"serverTimeModule is null, severOffsetTimestamp is null.");
			}

			// Falls back to the device wall clock in milliseconds, the same unit that
			// getSeverTimestamp returns.
			return System.currentTimeMillis();

		}
	}
}
