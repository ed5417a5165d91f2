/*
 * Sends a read-state mark for a push message and works out the app state used for that mark.
 * onMessage and onMessageUpdateState take the id and state from intent extras and pass them to
 * markMessageState. That method uses the deprecated service, the module device service, or a
 * persisted LegacyTask. getAPPState supplies the state that IGGPushMessage puts into notification
 * intents and broadcasts.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.push.service.MessageMarkingListener;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGMessageMarker {
	private static final String TAG = "IGGMessageMarker";
	/**
	 * Static switch read on every mark; when true, the IGGMobileDeviceService route is used
	 * instead of the module route.
	 */
	public static boolean sDeprecatedService = false;

	public static void onMessage(Context context, Intent intent) {
		String messageId = intent.getExtras().getString("messageId");
		String messageState = intent.getExtras().getString("messageState");

		LogUtils.i(TAG, "Received messageId: " + messageId);

		LogUtils.i(TAG, "State of queue to be updated to: " + messageState);

		markMessageState(context, messageId, messageState);
	}

	public static void onMessageUpdateState(Context context,
											Intent intent) {
		// msgState为2时，在收到通知时就将状态更新为已读

		LogUtils.i (TAG, "onMessageUpdateState") ;

		if (intent == null) {
			LogUtils.i(TAG, "intent is null.");
			return;
		}
		if (intent.getExtras() == null) {
			LogUtils.i(TAG, "intent.getExtras() is null.");
			return;
		}
		String messageId = intent.getExtras().getString("messageId");
		String messageState = intent.getExtras().getString("messageState");

		LogUtils.i (TAG, "onMessageUpdateState:" + messageId + "," + messageState) ;

		// Only a non-empty id whose state is "2" is marked, and it is marked as "3"; any other
		// state, such as "5", sends nothing.
		if (messageId != null && !messageId.equals("") && messageState != null && messageState.equals("2")) {
			messageState = "3";
			markMessageState(context, messageId, messageState);
		}

		// Extras are reset whether or not a mark was sent, so handling the same intent again finds
		// state "0" and does not mark twice.
		clearIntentExtras(intent);
	}

	private static void markMessageState(Context context, String messageId, String messageState) {
		LogUtils.d(TAG, "onMessageRead:" + messageId + ", " + messageState);

		if (sDeprecatedService) {

			LogUtils.i(TAG, "Using Deprecated Service!");

			new IGGMobileDeviceService().markMessage(messageId, messageState, new IGGMobileDeviceService.MessageMarkingListener() {
				@Override
				public void onMessageMarkingFinished(IGGException exception) {
					if (exception.isNone()) {
						LogUtils.i(TAG, "onMessageRead success");
					} else {
						LogUtils.i(TAG, "onMessageRead failed");
					}
				}
			});
		} else {

			if (ModulesManager.isInited()) {
				LogUtils.d(TAG, "ModulesManager.isInited() : true");

				MiscFactory.getDeviceService().markMessage(messageId, messageState, new MessageMarkingListener() {
					@Override
					public void onMessageMarkingFinished(IGGException exception) {
						if (exception.isNone()) {
							LogUtils.i(TAG, "onMessageRead success");
						} else {
							LogUtils.i(TAG, "onMessageRead failed");
						}
					}
				});

			} else {
				LogUtils.d(TAG, "ModulesManager.isInited() : false");

				// Modules are not ready yet, so the mark is kept as a persisted task of type 1
				// named MessageRead. The id and state go into a JSON string under message_read_id
				// and message_read_type.
				LegacyTask task = new LegacyTask();
				task.setTaskId(UUID.randomUUID().toString());
				task.setType(1);
				task.setName("MessageRead");

				try {
					JSONObject data = new JSONObject();
					data.put("message_read_id", messageId);
					data.put("message_read_type", messageState);
					task.setData(data.toString());
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
				}

				LogUtils.d(TAG, "save:" + task.toString());

				new LegacyTaskPersistence(context).save(task);
			}

		}
	}

	private static void clearIntentExtras(Intent intent) {
		intent.putExtra("messageId", "");
		intent.putExtra("messageState", "0");
	}

	/**
	 * Returns "2" when the app is not running or runs in the background, and "5" only when it is
	 * in the foreground.
	 */
	public static String getAPPState(Context context) {
		String messageState = "2";
		if (!DeviceUtil.isAPPRun(context)) {
			messageState = "2";

			LogUtils.i(TAG, "Received message when app is offline");
		} else {
			if (SDKBackgroundUtil.isIGGSDKAppInForeground(context)) {
				messageState = "5";

				LogUtils.i(TAG, "Received message when app in foreground");
			} else {
				LogUtils.i(TAG, "Received message when app in background");
			}
		}
		return messageState;
	}
}
