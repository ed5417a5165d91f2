/*
 * Keeps the IGG id, registration id and game id for push in a LocalStorage named by
 * storagePushName. Each value has a plain read and a synchronized write under its own key.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGGeTuiPushStorageService {
	public static final String storagePushName = "getui_push_message";
	private LocalStorage storage;

	public IGGGeTuiPushStorageService(Context context) {
		storage = new LocalStorage(context, storagePushName);
	}

	public String currentIGGId() {
		return storage.readString(IGGID_KEY);
	}

	/**
	 * A null id is written as an empty string, and setRegId does the same.
	 */
	public synchronized void setIGGId(String iggId) {
		if(iggId == null) iggId = "";
		storage.writeString(IGGID_KEY, iggId);
	}

	public String currentRegId() {
		return storage.readString(REGID);
	}

	public synchronized void setRegId(String regId) {
		if(regId == null) regId = "";
		storage.writeString(REGID, regId);
	}

	public String currentGameId() {
		return storage.readString(GAMEID);
	}

	/**
	 * The game id is passed to storage as given.
	 */
	public synchronized void setGameId(String gameId) {
		storage.writeString(GAMEID, gameId);
	}


	private static final String IGGID_KEY = "iggId";

	private static final String REGID = "regId";

	private static final String GAMEID = "gameId";
}
