/*
 * Wraps a GPCLogin for device-based guest accounts with three operations: a bind check, a
 * create-then-login call and a plain guest login. Each one calls a single GPCLogin method and
 * passes its callback on to a scene-specific listener. Both login paths log whether the returned
 * session's account is newly created, then forward the exception and session unchanged.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class GPCGuestLoginScene {

    public static final String LOG_TAG = "GPCGuestLoginScene";

    public GPCLogin gpcLogin;
    public GPCGuestLoginScene(GPCLogin gpcLogin) {
        this.gpcLogin = gpcLogin;
    }

    /**
     * Asks GPCLogin whether this device is already bound to an account. The migrated-user flag
     * from that check is dropped, and hasBound reaches the listener as its success argument.
     */
    public void checkCandidate(final GPCGuestLoginCheckingListener listener) {
        gpcLogin.checkDeviceHasBind(new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String gpcUserId, boolean hasBound, boolean isMigratedUser) {
                // A null user id becomes the empty string, so this listener never receives null
                // for userId.
                String userId = gpcUserId==null?"":gpcUserId;
                listener.onComplete(exception,hasBound,userId);
            }
        });
    }

    public void createAndLogin(final GPCGuestCreateAndLoginListener listener) {
        gpcLogin.createAndLoginWithDevice(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                // The session is null-checked only for the log line; the listener is called
                // whether or not a session arrived, with the exception passed as received.
                if (session != null) {
                    LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }
                listener.onComplete(exception, session);
            }
        });
    }

    public void login(final GPCGuestLoginListener listener) {
        gpcLogin.loginAsGuest(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if (session != null) {
                    LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }
                listener.onComplete(exception, session);
            }
        });
    }


    public interface GPCGuestLoginCheckingListener {
        void onComplete(GPCException exception, boolean success, String userId);
    }


    public interface GPCGuestCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }


    public interface GPCGuestLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

}
