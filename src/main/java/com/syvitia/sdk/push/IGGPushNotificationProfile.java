/*
 * Persists push registration details (IGG id, registration id, game id, app version and time of
 * the last store) and the custom-handling flag in a LocalStorage named igg_push_storage_message.
 * storePushNotificationInfos writes them in one pass and stamps the current time. isExpire then
 * compares that time against a one-day window. IGGNotificationMessageCenter.Config reads and
 * writes the handling flag through a new instance each time.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

public class IGGPushNotificationProfile {

	private static final String TAG = "PushNotificationProfile";
	private LocalStorage storage;
	private static final String IGG_PUSH_NOTIFICATION_PROFILE_NAME = "igg_push_storage_message";

	private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long EXPIRE_TIMESTAMP = 24*60*60*1000;
	private static final String IGGID_KEY = "iggId";

	private static final String REGID = "regId";

	/**
	 * This game id key differs from the gameId key in IGGGeTuiPushStorageService, while the IGG id
	 * and registration id keys have the same names but live in a different storage name.
	 */
	private static final String GAMEID = "game_id";

	private static final String APP_VERSION = "appVersion";

	private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";
	public IGGPushNotificationProfile(Context context) {
		storage = new LocalStorage(context, IGG_PUSH_NOTIFICATION_PROFILE_NAME);
	}

	/************************************************************
	 - 是否自定义消息处理
	 */
	public boolean isCustomHandleMessage() {
		return storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
	}
	public synchronized void setCustomHandleMessageFlag(boolean flag) {
		storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, flag);
	}

	/************************************************************
	 - current iggId
	 */
	public String currentIGGId() {
		return storage.readString(IGGID_KEY);
	}

	public synchronized void setIGGId(String iggId) {
		if(iggId == null) iggId = "";
		storage.writeString(IGGID_KEY, iggId);
	}

	/************************************************************
	 - current regId
	 */
	public String currentRegId() {
		return storage.readString(REGID);
	}

	public synchronized void setRegId(String regId) {
		if(regId == null) regId = "";
		storage.writeString(REGID, regId);
	}

	/************************************************************
	 - current gameId
	 */
	public String currentGameId() {
		return storage.readString(GAMEID);
	}

	public synchronized void setGameId(String gameId) {
		if(gameId == null) gameId = "";
		// A null game id is stored as an empty string, and the value is read back once to log what
		// was stored.
		storage.writeString(GAMEID, "" + gameId);
		LogUtils.i(TAG, "GameId:" + storage.readString(GAMEID));
	}



	/************************************************************
	 - current appVersion
	 */
	public int currentAppVersion() {
		return storage.readInt(APP_VERSION);
	}

	public synchronized void setAppVersion(int version) {
		storage.writeInt(APP_VERSION, version);
	}

	/************************************************************
	 - current registerTimestamp
	 */
	private long currentRegisterTimestamp() {
		return storage.readLong(REGISTER_TIMESTAMP);
	}

	private synchronized void setRegisterTimestamp(long timestamp) {
		storage.writeLong(REGISTER_TIMESTAMP, timestamp);
	}


	public boolean isExpire() {
		long cur = System.currentTimeMillis();
		LogUtils.i(TAG, "currentTimeMillis - currentRegisterTimestamp() = " + (cur - currentRegisterTimestamp()));
		// Expired means strictly more than a day since the last store. Example: a store 25 hours
		// ago gives 90,000,000 ms, above 86,400,000, so true; exactly 24 hours gives false.
		return cur - currentRegisterTimestamp() > EXPIRE_TIMESTAMP;
	}
	

	/************************************************************
	 - store iggId || regId || gameId || appVersion || registerTimestamp.
	 */

	public void storePushNotificationInfos(String iggId, String regId, String gameId, int appVersion) {
		setIGGId(iggId);
		setRegId(regId);
		setGameId(gameId);
		setAppVersion(appVersion);
		// The timestamp is written last, after the four values.
		setRegisterTimestamp(System.currentTimeMillis());
	}


}
