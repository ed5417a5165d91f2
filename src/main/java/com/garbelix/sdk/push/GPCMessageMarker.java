package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

/**
 * The state of the app when a push message arrives, as it is reported with the message.
 */
public class GPCMessageMarker {
	private static final String TAG = "GPCMessageMarker";

	/**
	 * Returns "2" when the app is not running or is in the background, and "5" when it is in the
	 * foreground.
	 */
	public static String getAPPState(Context context) {
		// The default "2" covers both the not-running and the background case, so only the
		// foreground branch changes it.
		String messageState = "2";
		if (!DeviceUtil.isAPPRun(context)) {
			LogUtils.i(TAG, "Received message when app is offline");
		} else {
			// Foreground is checked only once the app is known to be running.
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
