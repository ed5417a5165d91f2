/*
 * Keeps one process-wide current IGGSession in a static field and mirrors it to SessionStorage.
 * onPreInit must run first, because it creates the storage that the restore, store and timestamp
 * methods use. It also subscribes to the service-side expiry notification. onAsyncInit then loads
 * the cached session, and quickCreate later fills the current session from fresh login data,
 * records a refresh time and stores it. Expiry and invalidation both set the verify time two days
 * in the past, store the session and post a notification.
 */
package com.syvitia.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.utils.SessionStorage;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.Date;

public class IGGSessionManager implements Module {
    private static final String TAG = "IGGSessionManager";
    /**
     * Static, so every caller sees the same session; it is null until it is restored or created.
     */
    private static IGGSession currentSession;
    private static IGGSessionManager sInstance;
    private IGGNotificationCenter.Observer observer = null;
    private SessionStorage sessionStorage;


    public static IGGSessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGSessionManager();
        }
        return sInstance;
    }


    @Override
    public void onPreInit(Context appCtx) {
        sessionStorage = new SessionStorage(appCtx);

        // 注册监听 session 过期通知
        observer = new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                LogUtils.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        ModulesManager.notificationCenter().addObserver(
                "service_session_has_been_expired",
                observer
        );
    }

    @Override
    public void onAsyncInit() {
        LogUtils.d(TAG, "从缓存中恢复 Session 数据");
        IGGSessionManager.sharedInstance().restoreAsCurrent();
    }

    @Override
    public void onDestroy() {
        currentSession = null;
    }

    /**
     * Drops the in-memory session only when the id really changed and the session still carries
     * the old id. A session that already carries the new id is left in place.
     */
    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {
        // 切换 IGGID 时清除 currentSession
        if (currentSession != null
                && !oldIGGID.equals(newIGGID)
                && currentSession.getIGGId().equals(oldIGGID)) {
            currentSession = null;
            LogUtils.d(TAG, "onIGGIdChange");
        }
    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {

    }

    @Override
    public void onInitFinish() {

    }


    public IGGSession currentSession() {
        return currentSession;
    }

    /**
     * Expires the session the same way as a service expiry notice, but posts a session-invalid
     * notification without the session attached.
     */
    public IGGSession invalidateCurrentSession() {
        LogUtils.d(TAG, "invalidateCurrentSession");
        setSessionToExpire();
        ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_invalid"));

        return currentSession;
    }

    public IGGSession restoreAsCurrent() {
        LogUtils.i(TAG, "restoreAsCurrent");
        // Loads from the cache only when nothing is in memory, so an in-memory session takes
        // precedence. The restored object is used directly, which needs the storage from
        // onPreInit.
        if (currentSession == null) {
            currentSession = sessionStorage.restoreCacheAsCurrent();
            currentSession.dumpToLogCat();
        }
        return currentSession;
    }

    public IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind, String timeToVerify, String thirdPlatformAccessKey, String thirdPlatformId) {
        IGGSession session = new IGGSession();
        session.setLoginType(loginType);
        session.setIGGId(IGGId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);

        session.setAccesskey(accesskey);

        // A non-empty timeToVerify is treated as a timestamp string and converted by
        // DeviceUtil.timestampToUTC. An empty one stays empty, which isSessionExpired treats as
        // never expiring.
        if (!timeToVerify.equals("")){
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);
        LogUtils.d(TAG, "quickCreate =>" + " loginType: "
                + loginType.name() + "|IGGId: "
                + IGGId + "|accesskey: "
                + (TextUtils.isEmpty(accesskey) ? accesskey : "******")
                + "|hasBind: " + hasBind
                +"|timeToVerify(UTC):" +timeToVerify
                +"|thirdPlatformAccessKey:" + (TextUtils.isEmpty(session.getThirdPlatformAccessKey()) ? session.getThirdPlatformAccessKey() : "******")
                +"|thirdPlatformId:" + session.getThirdPlatformId());

        // With no current session, the new object becomes it. Otherwise the existing object is
        // updated field by field, so references to it held elsewhere see the new login.
        if (currentSession == null) {
            LogUtils.w(TAG, "quickCreate currentSession is null!!");
            currentSession = session;
        } else {
            String oldIGGID = currentSession.getIGGId();

            LogUtils.d(TAG, "quickCreate update currentSession data");
            currentSession.setLoginType(session.getLoginType());
            currentSession.setIGGId(session.getIGGId());
            currentSession.setAccesskey(session.getAccesskey());
            currentSession.setTimeToVerify(session.getTimeToVerify());
            currentSession.setHasBind(session.isHasBind());
            currentSession.setThirdPlatformId(session.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            // The temporary session never had extras set, so this sets the current session's
            // extras to null.
            currentSession.setExtra(session.getExtra());

            // 更换IGGID清除 SsoToken
            if (!session.getIGGId().equals(oldIGGID)) {
                LogUtils.i(TAG, "other IGGID clear ssotoken.");
                currentSession.setSsoToken(null);
            }

            ModulesManager.onIGGIdChange(oldIGGID, IGGId);
        }

        // 更新本地session缓存
        refreshSessionTimestamp(new Date());
        storeCurrentSession();
        return currentSession;
    }

    public synchronized void storeCurrentSession() {
        LogUtils.i(TAG, "storeCurrentSession");
        currentSession.dumpToLogCat();
        storeSession(currentSession);
    }


    public boolean shouldRefreshSession(Date now) {
        long lastTimestamp = sessionStorage.readLastRefreshSessionTimestamp();

        // The limit is 1000*60*60*24 = 86,400,000 ms. Example: a refresh stored 23 hours ago gives
        // 82,800,000 ms, which is under the limit, so the result is false. At 24 hours or more it
        // is true.
        if (now.getTime() - lastTimestamp >= 1000 * 60 * 60 * 24) {
            return true;
        }
        return false;
    }

    public void refreshSessionTimestamp(Date now) {
        sessionStorage.saveLastRefreshSessionTimestamp(now.getTime());
    }

    private void notifySessionExpired() {
        // 把session的timetoverify改为当前时间-两天，使其过期
        setSessionToExpire();
        ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_expired",
                currentSession));
    }

    private void setSessionToExpire() {
        // Two days is 1000*60*60*24*2 = 172,800,000 ms, which fits in int range, subtracted from
        // the current epoch milliseconds. The result, as a decimal string, is converted to a UTC
        // verify time in the past.
        long time = new Date().getTime() - 1000 * 60 * 60 * 24 * 2;
        LogUtils.e(TAG,"expireTime:" + time + " " + DeviceUtil.timestampToUTC(time+""));
        // A current session is required here, and the changed verify time is written to storage at
        // once.
        IGGSession session = currentSession;
        LogUtils.e(TAG,"session.getTimeToVerify(): "+session.getTimeToVerify());

        String utcTime = time+"";
        if (!TextUtils.isEmpty(utcTime)) {
            session.setTimeToVerify(DeviceUtil.timestampToUTC(utcTime));
            IGGSessionManager.sharedInstance().storeCurrentSession();
        }
    }

    private synchronized void storeSession(IGGSession session) {
        sessionStorage.storeToCache(session);
    }


}
