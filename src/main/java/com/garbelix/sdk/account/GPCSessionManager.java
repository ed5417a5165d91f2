/*
 * Holds the one login session shared by the SDK in a static field and keeps it in step with local
 * storage. onPreInit must run first: it creates the storage and subscribes to the server's
 * session-expired notice, and onAsyncInit then loads the cached session. Each login goes through
 * quickCreate, which either installs a new session or overwrites the fields of the existing
 * object, then records a refresh timestamp and writes the session back. An expiry notice backdates
 * the verify time, stores the session and re-posts the expiry under another name.
 */
package com.garbelix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.utils.SessionStorage;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import java.util.Date;

/**
 * Keeps the current login session: restored from storage at init, replaced or updated by logins,
 * stored after each change. A user id change is broadcast to all modules.
 */
public class GPCSessionManager implements Module {
    private static final String TAG = "GPCSessionManager";
    /**
     * Static, so every caller sees the same session; null until it is restored or created, and
     * null again after onDestroy or a matching user switch.
     */
    private static GPCSession currentSession;
    private static GPCSessionManager sInstance;
    /**
     * Kept so onDestroy can unregister the same observer that onPreInit added.
     */
    private GPCNotificationCenter.Observer observer = null;
    /**
     * Created in onPreInit; the restore, store and timestamp methods all go through it, so they
     * must not run before onPreInit.
     */
    private SessionStorage sessionStorage;

    public static synchronized GPCSessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCSessionManager();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        sessionStorage = new SessionStorage(context);

        // 注册监听 session 过期通知
        observer = new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notification) {
                LogUtils.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        // Each post under this name ends in notifySessionExpired, which re-posts under a different
        // name, so listeners of that name see the verify time already two days in the past.
        ModulesManager.notificationCenter().addObserver("service_session_has_been_expired", observer);
    }

    @Override
    public void onAsyncInit() {
        LogUtils.d(TAG, "从缓存中恢复 Session 数据");
        restoreAsCurrent();
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("service_session_has_been_expired", observer);
        // Only the observer and the in-memory session are dropped; the storage and its cached
        // session stay, so restoreAsCurrent can reload them later.
        currentSession = null;
    }

    /**
     * 切换用户时清除 currentSession
     */
    @Override
    public void onUserIdChange(String oldValue, String newValue) {
        // With a session for "a", a change from "a" to "b" clears it, while a change from "c" to
        // "b" keeps it; a change sent after the session already holds the new id also keeps it.
        if (currentSession != null
                && !TextUtils.equals(oldValue, newValue)
                && TextUtils.equals(currentSession.getUserId(), oldValue)) {
            currentSession = null;
            LogUtils.d(TAG, "onUserIdChange");
        }
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }

    public GPCSession currentSession() {
        return currentSession;
    }

    public GPCSession restoreAsCurrent() {
        LogUtils.i(TAG, "restoreAsCurrent");
        // Loads from storage only when nothing is in memory, so a session set by quickCreate
        // before async init is not replaced by the cache.
        if (currentSession == null) {
            currentSession = sessionStorage.restoreCacheAsCurrent();
            currentSession.dumpToLogCat();
        }
        return currentSession;
    }

    /**
     * Both shorter forms end in the full quickCreate, with no SSO token and accountNewlyCreated
     * false.
     */
    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String userId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
        return quickCreate(loginType, userId, accesskey, hasBind, timeToVerify, thirdPlatformAccessKey, thirdPlatformId, null);
    }

    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String userId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId, GPCSSOToken ssoToken) {
        return quickCreate(loginType, userId, accesskey, hasBind, timeToVerify, thirdPlatformAccessKey, thirdPlatformId, ssoToken, false);
    }

    /**
     * timeToVerify is a millisecond timestamp (as text, "" for none) and is kept as UTC time.
     * With no current session the new one becomes current; otherwise its fields are copied into
     * the current instance, so holders of it see the update.
     */
    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType, String userId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId, GPCSSOToken ssoToken, boolean accountNewlyCreated) {
        GPCSession session = new GPCSession();
        session.setLoginType(loginType);
        session.setUserId(userId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accesskey);
        session.setSSOToken(ssoToken);
        session.setAccountNewlyCreated(accountNewlyCreated);

        // timeToVerify must not be null, since equals is called on it; an empty string is stored
        // unchanged and any other text is converted to UTC.
        if (!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);
        // The access key is printed only when it is empty; any real value is masked as "******".
        LogUtils.d(TAG, "quickCreate =>" + " loginType: "
                + loginType.name() + "|userId: "
                + userId + "|accesskey: "
                + (TextUtils.isEmpty(accesskey) ? accesskey : "******")
                + "|hasBind: " + hasBind
                + "|timeToVerify(UTC):" + timeToVerify
                + "|thirdPlatformId:" + session.getThirdPlatformId());

        // With no session yet the new object itself becomes current and no user id change is
        // broadcast.
        if (currentSession == null) {
            LogUtils.w(TAG, "quickCreate currentSession is null!!");
            currentSession = session;
        } else {
            String oldUserId = currentSession.getUserId();

            LogUtils.d(TAG, "quickCreate update currentSession data");
            currentSession.setLoginType(session.getLoginType());
            currentSession.setUserId(session.getUserId());
            currentSession.setAccesskey(session.getAccesskey());
            currentSession.setTimeToVerify(session.getTimeToVerify());
            currentSession.setHasBind(session.isHasBind());
            currentSession.setThirdPlatformId(session.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            // Extra comes from the fresh object, which quickCreate never fills, so any extra held
            // by the old session is replaced.
            currentSession.setExtra(session.getExtra());
            currentSession.setSSOToken(ssoToken);
            currentSession.setAccountNewlyCreated(accountNewlyCreated);

            // Runs even when the id is unchanged; onUserIdChange itself ignores equal ids.
            ModulesManager.onIGXIdChange(oldUserId, userId);
        }

        // 更新本地session缓存
        refreshSessionTimestamp(new Date());
        // Written after the timestamp refresh, so a login also counts as a refresh and
        // shouldRefreshSession stays false for the next 24 hours.
        storeCurrentSession();
        return currentSession;
    }

    /**
     * Synchronized so writes reach storage one at a time; currentSession must be non-null here
     * because it is dereferenced.
     */
    public synchronized void storeCurrentSession() {
        LogUtils.i(TAG, "storeCurrentSession");
        currentSession.dumpToLogCat();
        sessionStorage.storeToCache(currentSession);
    }

    /**
     * Refresh is due once a full day has passed since the stored timestamp.
     */
    public boolean shouldRefreshSession(Date now) {
        long lastTimestamp = sessionStorage.readLastRefreshSessionTimestamp();
        // A day is 86,400,000 ms; with a stored timestamp of 1,000,000 and now at 87,400,000 the
        // gap is exactly one day, so a refresh is due.
        return now.getTime() - lastTimestamp >= 1000 * 60 * 60 * 24;
    }

    public void refreshSessionTimestamp(Date now) {
        sessionStorage.saveLastRefreshSessionTimestamp(now.getTime());
    }

    /**
     * 把session的timetoverify改为当前时间-两天，使其过期
     */
    private void notifySessionExpired() {
        // Two days is 172,800,000 ms, which fits in int before the subtraction widens it to long.
        long time = new Date().getTime() - 1000 * 60 * 60 * 24 * 2;
        if (currentSession != null) {
            currentSession.setTimeToVerify(DeviceUtil.timestampToUTC(time + ""));
            storeCurrentSession();
        }
        // Posted even when there is no session, in which case the notification carries null.
        ModulesManager.notificationCenter().postNotification(new GPCNotification("session_has_been_expired", currentSession));
    }
}
