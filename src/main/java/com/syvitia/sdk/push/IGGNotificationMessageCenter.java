/*
 * Routes push messages broadcast inside the app to listeners registered per
 * PushMessageBusinessType. As a Module, onPreInit stores the context and registers a
 * BroadcastCodeReceiver for ACTION_CODE_RECEIVER, and onDestroy drops the listeners and
 * unregisters it. IGGPushMessage.sendToMessageCenter sends these broadcasts. The receiver rebuilds
 * an IGGPushCommonMessageInfo from the extras and hands it to the TSNative listener when m_crm is
 * non-empty, or to the SDK listener when it is empty. Config keeps the custom-handling flag in
 * IGGPushNotificationProfile storage.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.PushMessageBusinessType;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于拦截处理Notification消息
 */
public class IGGNotificationMessageCenter implements Module {

	public static final String ACTION_CODE_RECEIVER = "action.IGGNotification_message_rceiver";

	/**
	 * Created lazily by sharedInstance on its first call and then held in this static field.
	 */
	private static IGGNotificationMessageCenter instance;

	private Context context;

	private static final String TAG ="IGGNotificationCenter";

	/**
	 * Tracks whether the receiver is registered, so registerSevicer and unregisterServicer act
	 * only when the state actually changes.
	 */
	private boolean ifReg =false;

	/**
	 * Holds at most one listener per business type; adding the same type again replaces the
	 * earlier listener.
	 */
	private Map<PushMessageBusinessType, IGGPushMesageListener> listeners = new HashMap<PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener>();

	BroadcastCodeReceiver receiver = new BroadcastCodeReceiver();

	public static IGGNotificationMessageCenter sharedInstance() {
		if (instance == null) {
			instance = new IGGNotificationMessageCenter();
		}
		return instance;
	}


	private Config config = new Config();

	@Override
	public void onPreInit(Context context) {

		// The listener map is replaced here, so listeners added before onPreInit are dropped.
		listeners = new HashMap<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener>();
		this.context = context;
		registerSevicer();
	}

	@Override
	public void onAsyncInit() {

	}

	@Override
	public void onInitFinish() {

	}

	@Override
	public void onDestroy() {
		listeners.clear();
		listeners = new HashMap<IGGSDKConstant.PushMessageBusinessType, IGGNotificationMessageCenter.IGGPushMesageListener>();
		// Unregistering runs before context is cleared because it needs the context the receiver
		// was registered on.
		unregisterServicer();
		context = null;
	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}

	@Override
	public void onIGGIdChange(String oldIggId, String newIggId) {
	}

	public void addPushMessageLister(PushMessageBusinessType type,
			IGGPushMesageListener listener) {
		if (listeners != null)
			listeners.put(type, listener);
	}

	public void removePushMessageLister(PushMessageBusinessType type) {
		if (listeners != null)
			listeners.remove(type);
	}

	public boolean isReg() {
		return  ifReg;
	}

	private void registerSevicer() {
		if (!ifReg) {
			LogUtils.i(TAG, "registerReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CODE_RECEIVER);
			// From API 33 a runtime receiver must state whether it is exported.
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, which matches
			// sendToMessageCenter setting its own package on the intent.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			ifReg = true;
		}
	}

	private void unregisterServicer() {
		if (ifReg) {
			context.unregisterReceiver(receiver);
			ifReg = false;
		}
	}

	/**
	 * 接口定义
	 */
	public static interface IGGPushMesageListener {

		/**
		 * handle message
		 * @param messageInfo 回调对象
		 * @param crmInfo 消息实体
		 */
		public void handleMessage(IGGPushCommonMessageInfo messageInfo, String crmInfo);
	}

	public Config getConfig() {
		return config;
	}
	/**
	 * 回调方法是否生效
	 */
	public static class Config {

		/**
		 * 是否自定义消息处理
		 * @param context 上下文
		 * @return 是否自定义消息处理
		 */
		public boolean isCustomHandle(Context context) {
			// A new profile is made on each call, so the flag lives in storage, not in Config.
			IGGPushNotificationProfile pushStorageService = new IGGPushNotificationProfile(context);
			LogUtils.e(TAG, " pushStorageService.isCustomHandleMessage" + pushStorageService.isCustomHandleMessage());
			return pushStorageService.isCustomHandleMessage();
		}

		/**
		 * 设置be自定义消息处理
		 * @param context 上下文
		 * @param customHandle 是否自定义处理
		 */
		public void setCustomHandle(Context context, boolean customHandle) {
			IGGPushNotificationProfile pushStorageService = new IGGPushNotificationProfile(context);
			pushStorageService.setCustomHandleMessageFlag(customHandle);
		}
	}

	public boolean isIfReg() {
		return ifReg;
	}

	/**
	 * Setting this only changes what isReg reports and whether the register and unregister steps
	 * act; it does not register or unregister the receiver itself.
	 */
	public void setIfReg(boolean ifReg) {
		this.ifReg = ifReg;
	}

	public Map<PushMessageBusinessType, IGGPushMesageListener> getListeners() {
		return listeners;
	}

	public void setListeners(
			Map<PushMessageBusinessType, IGGPushMesageListener> listeners) {
		this.listeners = listeners;
	}

	public BroadcastCodeReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(BroadcastCodeReceiver receiver) {
		this.receiver = receiver;
	}



	public class BroadcastCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "BroadcastCodeReceiver");
			Bundle bundle = intent.getExtras();
			// Broadcasts without extras are ignored, so no listener is called for them.
			if (bundle == null) {
				return;
			}
			IGGPushCommonMessageInfo messageInfo = new IGGPushCommonMessageInfo();
			messageInfo.setMessage(intent.getExtras().getString("msg"));
			messageInfo.setMqId(intent.getExtras().getString("m_qid"));
			messageInfo.setDisplay(intent.getExtras().getString("m_display"));
			messageInfo.setMessageState(intent.getExtras().getString("m_state"));
			String crmInfo = bundle.getString("m_crm");
			// Each registered type is checked once. A message with crm data reaches only the
			// TSNative listener, along with that data, and one without crm data reaches only the
			// SDK listener, along with the message text. Example: m_crm "" with listeners for both
			// types calls just the SDK one. Listeners for other types are never called here.
			for (PushMessageBusinessType type : listeners.keySet()) {
				if(type == PushMessageBusinessType.TSNative) {
					if(crmInfo != null && !crmInfo.equals("")){
						listeners.get(PushMessageBusinessType.TSNative).handleMessage(messageInfo, crmInfo);
					}
				} else if(type == PushMessageBusinessType.SDK) {
					if(crmInfo == null || crmInfo.equals("")){
						listeners.get(PushMessageBusinessType.SDK).handleMessage(messageInfo, messageInfo.getMessage());
					}
				}
			}
		}

	}

}
