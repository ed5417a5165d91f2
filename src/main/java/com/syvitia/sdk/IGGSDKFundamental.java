/*
 * Drives SDK start-up and lifecycle by delegating to ModulesManager. Start-up has a synchronous
 * part, which pre-initializes modules and builds the configuration from the builder, and a
 * background task, which stores the game id and runs asynchronous module init. The four-argument
 * initialize chains onto that by loading the primary app configuration, keeping it in appConfig,
 * and reporting the loaded config or a backup, with server time, to the caller. onDestroy tears
 * modules down and drops appConfig, while setGameId rewrites the configured id and announces the
 * change.
 */
package com.syvitia.sdk;

import android.app.Application;

import androidx.annotation.NonNull;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

public class IGGSDKFundamental {

	private static final String TAG = "IGGSDKFundamental";

	public IGGSDKFundamental() {
		LogUtils.i(TAG, "IGGSDK Version:" + getVersion().getGeneralName());
		LogUtils.i(TAG, "IGGSDK CodeBase Version:" + getVersion().getCodebaseVersionName());
	}

	/**
	 * 游戏启动时拉相应的游戏配制
	 */
	public interface IGGSDKInitFinishedListener {

		/**
		 * 功能描述: 初始化完成, 返回主配置
		 * @param primaryConfig
		 * @param serverTime
		 */
		void onInitialized(IGGPrimaryAppConfig primaryConfig, @NonNull IGGEasternStandardTime serverTime);

		/**
		 * 功能描述: 配置加载失败, 返回备份配置(可能为空)
		 * @param backup
		 * @param serverTime
		 */
		void onFailback(IGGPrimaryAppConfigBackup backup, @NonNull IGGEasternStandardTime serverTime);
	}

	/**
	 * SDK的初始化监听, 包括完成和失败
	 */
	public interface InitFinishedListener {
		/**
		 * 功能描述: 初始化SDK成功
		 */
		void onSuccess();

		/**
		 * 功能描述: SDK初始化失败
		 */
		void onFailed();
	}

	private IGGPrimaryAppConfig appConfig;

	private Application application;

	/**
	 * Reports failure along three paths: a throw in the synchronous part calls onFailed at once, a
	 * throw inside the task body is caught there and calls onFailed, and an occurred error in the
	 * task's result callback calls onFailed. onSuccess is called only after processModuelsWork
	 * returns, on the thread IGGSDKTask runs the body on.
	 */
	public void initialize(Application application, IGGConfigurationBuilder builder, final InitFinishedListener listener) {
		LogUtils.i(TAG, "initialize");
		try {
			// Stored first because processModuelsWork reads it on the background task, and
			// setGameId notifies modules only once it is set.
			this.application = application;

			LogUtils.d(TAG, " ModulesManager.onPreInit before");
			ModulesManager.onPreInit(application);
			// The configuration has to exist before the background part, which reads the game id
			// from IGGConfigurationManager.
			ModulesManager.module(IGGConfigurationManager.class).generatorConfiguration(builder);
			LogUtils.d(TAG, "initialize sync part end.");

			new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
				@Override
				public Object run() throws Exception {
					try {
						LogUtils.d(TAG, "initialize async part start.");
						processModuelsWork();
						listener.onSuccess();
					}catch (Exception e) {
						LogUtils.e(TAG, "", e);
						listener.onFailed();
					}
					return null;
				}
			}, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
				@Override
				public void onResult(IGGException e, Object t) {
					// Nothing happens for a result without an error, because the body has already
					// called onSuccess or onFailed itself.
					if (e.isOccurred()) {
						LogUtils.e(TAG, e);
						listener.onFailed();
					}
				}
			});


		}catch (Exception e) {
			LogUtils.e(TAG, "", e);
			// 初始化失败
			listener.onFailed();
		}
	}

	/**
	 * 功能描述: 初始化SDK. 注意: SDK初始化调用完成, 不一定真正就完成初始化.
	 * @param application
	 * @param builder
	 * @param appKey
	 */
	public void initialize(final Application application, IGGConfigurationBuilder builder, final String appKey, final IGGSDKInitFinishedListener sdkListener) {

		LogUtils.i(TAG, "initialize:" + appKey);

		// On success the config load runs, and ModulesManager.onInitSDKFinish is called before
		// sdkListener in both the loaded and the backup case; on failure the load and
		// onInitSDKFinish are skipped.
		initialize(application, builder, new InitFinishedListener() {
			@Override
			public void onSuccess() {
				getAppConfig(appKey, new IGGSDKInitFinishedListener() {
					@Override
					public void onInitialized(IGGPrimaryAppConfig primaryConfig, @NonNull IGGEasternStandardTime serverTime) {
						LogUtils.i(TAG, "onInitialized serverTime:" + serverTime.toString());
						onInitSDKFinish();
						sdkListener.onInitialized(primaryConfig, serverTime);
					}

					@Override
					public void onFailback(IGGPrimaryAppConfigBackup backup, @NonNull IGGEasternStandardTime serverTime) {
						LogUtils.i(TAG, "onFailback current:" + serverTime.toString() + ", primaryConfig == null?" + (backup == null));
						onInitSDKFinish();
						sdkListener.onFailback(backup, serverTime);
					}
				});
			}

			@Override
			public void onFailed() {
				LogUtils.e(TAG, "onFailed!");
				// Without a server reply the time comes from the device clock, cut to whole
				// seconds: 12,345 ms becomes 12.
				IGGEasternStandardTime eastStandardTime = new IGGEasternStandardTime();
				eastStandardTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
				sdkListener.onFailback(null, eastStandardTime);
			}
		});

	}

	public void onCreate() {
		LogUtils.d(TAG, "onCreate");
		ModulesManager.onCreate();
	}

	/**
	 * 功能描述: 销毁各模块并清空已加载的配置
	 */
	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		ModulesManager.onDestroy();
		// appConfig stays null from here until another load completes through getAppConfig.
		appConfig = null;
	}


	private void onInitSDKFinish() {
		LogUtils.d(TAG, "onInitSDKFinish");
		ModulesManager.onInitSDKFinish();
	}

	/**
	 * Runs on the background task, and writes the configured game id to local storage before the
	 * modules' async init, so the stored value is already there while those modules run.
	 */
	private void processModuelsWork() {

		LocalStorage localStorage = new LocalStorage(application, "getui_push_message");
		localStorage.writeString("gameId", IGGConfigurationManager.sharedInstance().configuration().getGameId());

		ModulesManager.onAsyncInit();
	}

	/**
	 * On success the loaded config becomes appConfig. On failure the backup's appConf becomes
	 * appConfig if a backup exists, and otherwise appConfig is left as it was. Each service
	 * callback leads to one sdkListener callback.
	 */
	private void getAppConfig(String appKey, final IGGSDKInitFinishedListener sdkListener) {
		LogUtils.d(TAG, "getAppConfig");
		IGGAppConfigService appConfigService = new IGGAppConfigService();
		appConfigService.loadPrimaryConfig(appKey, new IGGAppConfigService.PrimaryAppConfigListener() {
			@Override
			public void onAppConfigLoadFinished(IGGPrimaryAppConfig primaryAppConfig, IGGEasternStandardTime serverTime) {
				LogUtils.d(TAG, "onAppConfigLoadFinished");
				IGGSDKFundamental.this.appConfig = primaryAppConfig;
				sdkListener.onInitialized(primaryAppConfig, serverTime);
			}

			@Override
			public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup primaryAppConfig, IGGEasternStandardTime serverTime, IGGException error) {
				LogUtils.e(TAG, "onAppConfigLoadFailed");
				error.printReadableUniqueCode();

				if (primaryAppConfig != null) {
					IGGSDKFundamental.this.appConfig = primaryAppConfig.appConf;
					sdkListener.onFailback(primaryAppConfig, serverTime);
				}else {
					sdkListener.onFailback(null, serverTime);
				}
			}
		});
	}

	public IGGVersion getVersion() {
		return VersionUtil.version;
	}

	/**
	 * The old id is read before it is overwritten so that both ids can be passed on. Modules get
	 * onGameIdChange only once application has been set by initialize, but the game_id_changed
	 * notification carrying the old and new ids is posted in every case.
	 */
	public void setGameId(String gameId) {

		LogUtils.i(TAG, "setGameId : " + gameId);
		String originalGameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
		LogUtils.i(TAG, "setGameId : original gameid " + originalGameId);
		IGGConfigurationManager.sharedInstance().configuration().setGameId(gameId);

		if (application != null) {
			ModulesManager.onGameIdChange(originalGameId, gameId);
		}

		IGGNotification notification = new IGGNotification("game_id_changed",
				originalGameId,
				gameId);
		ModulesManager.notificationCenter().postNotification(notification);
	}

	public Application getApplication() {
		return application;
	}

}
