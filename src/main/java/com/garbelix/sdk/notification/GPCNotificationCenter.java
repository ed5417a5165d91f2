/*
 * Routes named events from senders to registered callbacks: observers are kept in lists keyed by
 * event name, and postNotification looks up the list for a notification's name and calls each
 * observer in turn on the posting thread. Registration, removal and dispatch all work on one
 * shared map, which onDestroy empties and setObservers can replace. Posting a name that has never
 * been registered, or whose list was cleared, reaches nobody and only logs an error. Of the Module
 * lifecycle hooks, only onDestroy does any work.
 */
package com.garbelix.sdk.notification;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class GPCNotificationCenter implements Module {

    private static final String TAG = "GPCNotificationCenter";

    /**
     * Event names used as keys in the observer map; keys are compared exactly, so the upper-case
     * values such as FIRST_LOGIN only match the same upper-case string.
     */
    public static class Notification {
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
        public static final String PRIMARY_APP_CONFIG_LOAD_FAILED_NOTIFICATION_NAME = "primary_app_config_load_failed_notification";

        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";

        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";

        public static final String TIME_SYNC = "time_sync";

        public static final String ACTIVITY_RESULT_RECEIVED = "activity_result_received";
        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";
        public static final String NEW_USER_LOGIN = "new_user_login";
        public static final String GAME_ID_CHANGED = "game_id_changed";
        public static final String FIRST_START_UP = "FIRST_START_UP";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";

        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";

        public static final String UPLOAD_VIP_LOG = "upload_vip_log";
    }

    /**
     * A thrown JSONException, or any other exception, is caught by postNotification and logged
     * rather than passed back to the poster.
     */
    public interface Observer {
        void onNotification(GPCNotification notification) throws JSONException;
    }

    /**
     * One list per event name, created on the first addObserver for that name; a name stays a key
     * after its last observer is removed, until clearObservers or onDestroy.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<>();

    /**
     * Duplicates are found with contains, so the same observer added twice under one name is
     * called once per post.
     */
    public void addObserver(String name, Observer observer) {
        LogUtils.d(TAG, observer.toString() + " addObserver:" + name);

        if (!this.observers.containsKey(name)) {
            this.observers.put(name, new ArrayList<Observer>());
        }
        if (!this.observers.get(name).contains(observer)) {
            this.observers.get(name).add(observer);
        }
    }

    /**
     * After this, posting that name logs it as unknown instead of dispatching to an empty list.
     */
    public void clearObservers(String name) {
        if (this.observers.containsKey(name))
            this.observers.remove(name);
    }

    @Override
    public void onDestroy() {
        // The old map is cleared before being replaced, so a reference obtained earlier from
        // getObservers ends up empty and is no longer read.
        this.observers.clear();
        this.observers = new HashMap<>();
    }

    /**
     * Returns the live map, so changes made through it affect dispatch directly.
     */
    public HashMap<String, ArrayList<Observer>> getObservers() {
        return this.observers;
    }

    public void postNotification(final GPCNotification notification) {
        // The catch wraps the whole loop, so an exception from one observer ends dispatch for that
        // post and the observers after it in the list are not called.
        try {
            String name = notification.getName();
            LogUtils.d(TAG, "postNotification:" + name);
            if (this.observers.containsKey(name)) {
                final ArrayList<Observer> array = this.observers.get(notification.getName());

                // A key can map to null only if a null list was put in through getObservers or
                // setObservers.
                if (array == null) {
                    LogUtils.w(TAG, "observers list:" + name + " is null.");
                    return;
                }

                // A snapshot of the list is iterated, so an observer may add or remove an observer
                // for this same name during dispatch; such changes take effect from the next post.
                for (Observer observer : new ArrayList<Observer>(array)) {
                    LogUtils.d(TAG, "notify " + observer.toString() + " :" + name);
                    observer.onNotification(notification);
                }
            } else {
                LogUtils.e(TAG, "Unknow notification name:" + name);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "postNotification Exception!", e);
        }
    }

    /**
     * The name's list is left in place even when it becomes empty, so a later post finds the key
     * and calls no one rather than logging an unknown name.
     */
    public void removeObserver(String name, Observer observer) {
        if (!this.observers.containsKey(name)) {
            return;
        }

        LogUtils.i(TAG, observer.toString() + " removeObserver:" + name);

        if (this.observers.get(name).contains(observer)) {
            this.observers.get(name).remove(observer);
        }
    }

    /**
     * Replaces the map wholesale; observers in the previous map stop receiving posts.
     */
    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }

    /**
     * These hooks do nothing: the center needs no setup and does not react to game, user or
     * session changes.
     */
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onInitFinish() {

    }
}
