package com.syvitia.sdk.notification;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@link IGGNotificationCenter} provides notifying mechanism to its observers.
 *
 */
public class IGGNotificationCenter implements Module {
	
	/** logs' tag */
	private static final String TAG = "IGGNotificationCenter";

	/**
	 * A {@link Notification} is a notice from an object
	 * containing information about an event. 
	 */
	public static class Notification {
		/** Notification name for triggering app config listeners */
		public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
		/** Notification name for triggering primary app config listeners */
		public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
		public static final String GAME_ID_CHANGED = "game_id_changed";
		public static final String FIRST_START_UP = "FIRST_START_UP";
		public static final String FIRST_LOGIN = "FIRST_LOGIN";

		public static final String LEGACY_TASK_FINISH = "legacy_task_finish";

		public static final String LEGACY_TASK_PROCESS = "legacy_task_process";

		public static final String NEW_USER_LOGIN = "new_user_login";

		/** Session has been expired */
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";

		/** Service session has been expired */
		public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";

		/** Session has been invalid */
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";

		/** Vip Logs */
		public static final String UPLOAD_VIP_LOG = "upload_vip_log";

		/**
		 * tell the App refresh the push token.
		 */
		public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
		/**
		 * tell the App refresh the push token.
		 */
		public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";
	}

	/**
	 * The protocol used to notify another {@link Object} when a {@link Notification} happens.
	 */
	public static interface Observer {
		void onNotification(IGGNotification notification);
	};
	
	@Override
	public void onPreInit(Context context) {
	}
	@Override
	public void onIGGIdChange(String oldIGGId, String newIGGId) {
	}
	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {
	}
	@Override
	public void onInitFinish() {
	}
	@Override
	public void onAsyncInit() {
	}
	@Override
	public void onDestroy() {
		// The map is replaced after clearing, so anyone holding the map from getObservers() keeps
		// an empty one while later registrations go into a new map.
		observers.clear();
		observers = new HashMap<String, ArrayList<Observer>>();
	}

	/**
	 * Keys are notification names; each list holds an observer at most once, in registration
	 * order, which is also the order of delivery.
	 */
	private HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();
	
	/**
	 * Sets the observer of {@link Notification}s.
	 * Observers receive notifications after it is sent, 
	 * through their {@link Observer#onNotification(IGGNotification) onNotification} method.
	 * 
	 * @param observer - the receiver 
	 */
	public void addObserver(String name, Observer observer){
		// observer.toString() is called before anything else, so a null observer throws here
		// instead of being registered.
		LogUtils.d(TAG, observer.toString() + " addObserver:" + name);
		if (!observers.containsKey(name)) {
			observers.put(name, new ArrayList<IGGNotificationCenter.Observer>());
		}
		// Adding the same observer twice under one name has no effect; it is still notified once
		// per post.
		if (!observers.get(name).contains(observer)) {
			observers.get(name).add(observer);
		}
	}
	
	/**
	 * Removes an observer.
	 * Avoid sending messages to {@code observer} after that
	 * 
	 * @param observer - The observer to be removed.
	 */
	public void removeObserver(String name, Observer observer){
		// Removing under a name that was never registered does nothing and logs nothing.
		if (!observers.containsKey(name)) {
			return;
		}
		LogUtils.i(TAG, observer.toString() + " removeObserver:" + name);
		if (observers.get(name).contains(observer)) {
			observers.get(name).remove(observer);
		}
	}

	/**
	 * Drops every observer for the name; posting that name afterwards logs it as unknown.
	 */
	public void clearObservers(String name){
		if (observers.containsKey(name)) {
			observers.remove(name);
		}
	}
	
	/**
	 * Sends a notification to the observers registered under its name,
	 * on the caller's thread.
	 * 
	 * @param notification - the {@code IGGNotification} object posted to observers
	 */
	public void postNotification(IGGNotification notification){
		try {
			final String notificationName = notification.getName();
			LogUtils.d(TAG, "postNotification:" + notificationName);
			// A name with no entry is logged as an error but not thrown; a name whose list was
			// emptied by removals passes this check and simply notifies nobody.
			if (observers.containsKey(notificationName)) {
				ArrayList<Observer> ary = observers.get(notification.getName());
				// Only reachable when a null list was put in through setObservers(); addObserver
				// never stores null.
				if (ary == null) {
					LogUtils.w(TAG, "observers list:" + notificationName + " is null.");
					return;
				}
				// Iterates a copy of the list, so an observer that adds or removes observers for
				// the same name inside onNotification does not change this delivery.
				for (Observer obr : new ArrayList<Observer>(ary)) {
					LogUtils.d(TAG, "notify " + obr.toString() + " :" + notificationName);
					obr.onNotification(notification);
				}
			} else {
				LogUtils.e(TAG, "Unknow notification name:" + notificationName);
			}
		} catch (Exception e) {
			// Any exception from an observer is logged and swallowed, so callers of
			// postNotification never see observer failures.
			LogUtils.e(TAG, "postNotification Exception!", e);
		}
	} 

	/**
	 * Replaces the map as given, with no copy; later add and remove calls change the caller's map
	 * directly.
	 */
	public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
		this.observers = observers;
	}

	public HashMap<String, ArrayList<Observer>> getObservers() {
		return this.observers;
	}
}
