/*
 * Routes push messages to in-app listeners, one listener per business type. The shared instance
 * becomes active when the module calls onPreInit: it stores the context, starts a fresh listener
 * map and registers a broadcast receiver for ACTION_CODE_RECEIVER. For each broadcast, the
 * receiver copies the extras into a GPCPushCommonMessageInfo and hands it to one listener,
 * TSNative or SDK. onDestroy clears the listeners and unregisters the receiver, so listeners must
 * be added after onPreInit and again after any later re-init.
 */
package com.garbelix.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant.PushMessageBusinessType;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于拦截处理Notification消息: receives the broadcast GPCPushMessage sends for each push and hands
 * it to the listener of its business type.
 */
public class GPCNotificationMessageCenter implements Module {

	/**
	 * Must match the action that GPCPushMessage.sendToMessageCenter broadcasts; the broadcast is
	 * limited to this package.
	 */
	public static final String ACTION_CODE_RECEIVER = "action.GPCNotification_message_rceiver";

	private static final String TAG = "GPCNotificationMsgCenter";

	/**
	 * Created lazily by the synchronized sharedInstance, so every caller gets the same object and
	 * the same listener map.
	 */
	private static GPCNotificationMessageCenter instance;

	private Context context;

	/**
	 * Keeps the receiver from being registered twice or unregistered when it is not registered;
	 * Android throws IllegalArgumentException when unregisterReceiver gets a receiver that is not
	 * registered.
	 */
	private boolean ifReg = false;

	/**
	 * Keyed by business type, so put replaces any listener already held for that type instead of
	 * adding a second one.
	 */
	private Map<PushMessageBusinessType, GPCPushMesageListener> listeners = new HashMap<>();

	private final BroadcastReceiver receiver = new BroadcastCodeReceiver();

	public static synchronized GPCNotificationMessageCenter sharedInstance() {
		if (instance == null) {
			instance = new GPCNotificationMessageCenter();
		}
		return instance;
	}

	@Override
	public void onPreInit(Context context, GPCConfiguration configuration) {
		// Replacing the map here drops any listener that was added before onPreInit.
		listeners = new HashMap<>();
		// Must be set before registerSevicer, which registers the receiver through this context.
		this.context = context;
		registerSevicer();
	}

	@Override
	public void onAsyncInit() {
	}

	@Override
	public void onDelayedInit() {
	}

	@Override
	public void onInitFinish() {
	}

	@Override
	public void onDestroy() {
		listeners.clear();
		listeners = new HashMap<>();
		// Runs before context is set to null, because unregistering goes through the same context.
		unregisterServicer();
		context = null;
	}

	@Override
	public void onGameIdChange(String oldValue, String newValue) {
	}

	@Override
	public void onUserIdChange(String oldValue, String newValue) {
	}

	@Override
	public void onSessionIdChange(String oldValue, String newValue) {
	}

	public void addPushMessageLister(PushMessageBusinessType type, GPCPushMesageListener listener) {
		listeners.put(type, listener);
	}

	public void removePushMessageLister(PushMessageBusinessType type) {
		listeners.remove(type);
	}

	private void registerSevicer() {
		if (!ifReg) {
			LogUtils.i(TAG, "registerReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CODE_RECEIVER);
			// From API 33 (Android 13) a dynamically registered receiver must declare whether it
			// is exported; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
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
	public interface GPCPushMesageListener {

		/**
		 * handle message
		 * @param messageInfo 回调对象
		 * @param crmInfo 消息实体 (the message text for SDK listeners)
		 */
		void handleMessage(GPCPushCommonMessageInfo messageInfo, String crmInfo);
	}

	class BroadcastCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "BroadcastCodeReceiver");
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			GPCPushCommonMessageInfo messageInfo = new GPCPushCommonMessageInfo();
			messageInfo.setMessage(bundle.getString("msg"));
			messageInfo.setMqId(bundle.getString("m_qid"));
			messageInfo.setDisplay(bundle.getString("m_display"));
			messageInfo.setMessageState(bundle.getString("m_state"));
			String crmInfo = bundle.getString("m_crm");
			// Messages with CRM info go only to the TSNative listener, all others only to the SDK
			// listener with the message text.
			boolean hasCrm = crmInfo != null && !crmInfo.equals("");
			// With m_crm "abc", the TSNative listener gets "abc"; with m_crm missing or "", the
			// SDK listener gets the msg extra instead; if no listener is held for that type, the
			// message is dropped.
			GPCPushMesageListener listener = listeners.get(hasCrm ? PushMessageBusinessType.TSNative : PushMessageBusinessType.SDK);
			if (listener != null) {
				listener.handleMessage(messageInfo, hasCrm ? crmInfo : messageInfo.getMessage());
			}
		}
	}
}
