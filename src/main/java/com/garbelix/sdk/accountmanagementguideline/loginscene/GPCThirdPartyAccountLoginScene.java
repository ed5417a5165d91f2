/*
 * Runs the bind check, create-and-login and login steps for an account from an external platform,
 * with the caller supplying a GPCThirdPartyAuthorizationProfile for each call. Each method passes
 * the profile straight to the matching GPCLogin method and forwards the callback to its own
 * listener type. The two login paths first log whether the session's account is newly created.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class GPCThirdPartyAccountLoginScene {

    public static final String LOG_TAG = "GPCThirdPartyAccountLog";

    public GPCLogin gpcLogin;

    public GPCThirdPartyAccountLoginScene(GPCLogin gpcLogin) {
        this.gpcLogin = gpcLogin;
    }

    /**
     * Reports hasBound as success and drops the migrated-user flag. Unlike the guest scene,
     * gpcUserId is forwarded as received, so this listener may see null.
     */
    public void checkCandidate(GPCThirdPartyAuthorizationProfile authorizationProfile, final GPCThirdPartyAccountLoginCheckListener listener) {
        gpcLogin.checkThirdPartyAccountHasBind(authorizationProfile, new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException exception, String gpcUserId, boolean hasBound, boolean isMigratedUser) {
                listener.onComplete(exception,hasBound,gpcUserId);
            }
        });
    }

    public void createAndLogin(GPCThirdPartyAuthorizationProfile authorizationProfile, final GPCThirdPartyAccountCreateAndLoginListener listener) {
        gpcLogin.createAndLoginWithThirdPartyAuthorization(authorizationProfile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                    // The session is null-checked only for logging; the listener is called in
                    // every case with the exception and session unchanged.
                    if(session!=null){
                        LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                    }
                listener.onComplete(exception, session);
            }
        });
    }



    /**
     * Logs in to the account behind the profile and keeps the session's own newly-created flag.
     * This differs from GPCPassportLoginContext.login, which overwrites that flag.
     */
    public void login(GPCThirdPartyAuthorizationProfile authorizationProfile, final GPCThirdPartyAccountLoginListener listener) {
        gpcLogin.loginWithThirdPartyAccount(authorizationProfile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if(session!=null){
                    LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }
                listener.onComplete(exception, session);
            }
        });
    }




    public interface GPCThirdPartyAccountLoginCheckListener {
        void onComplete(GPCException exception, boolean success, String userId);
    }


    public interface GPCThirdPartyAccountCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }


    public interface GPCThirdPartyAccountLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }
}
