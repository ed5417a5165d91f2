/*
 * Logs in with, or creates an account from, a token held by this context. The token is presented
 * to GPCLogin as a third-party authorization on the "gpcaccount" platform. Both paths build the
 * same profile from the token field, call GPCLogin and relay the result. login also overwrites the
 * session's newly-created flag with the value given at construction, while createAndLogin keeps
 * whatever the session reports.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

public class GPCPassportLoginContext {

    public static final String LOG_TAG = "GPCPassportLoginContext";

    public String token;
    public GPCLogin gpcLogin;
    /**
     * Supplied by the caller rather than read from a session; login copies it onto the session it
     * returns.
     */
    public boolean accountNewlyCreated;
    public GPCPassportLoginContext(String token, GPCLogin gpcLogin, boolean accountNewlyCreated) {
        this.token = token;
        this.gpcLogin = gpcLogin;
        this.accountNewlyCreated = accountNewlyCreated;
    }


    public void createAndLogin(final GPCPassportCreateAndLoginListener listener) {
        // A fresh profile is built on every call, so changing the token field between calls
        // changes what the next call sends.
        GPCThirdPartyAuthorizationProfile param = new GPCThirdPartyAuthorizationProfile();
        param.setPlatform("gpcaccount");
        param.setToken(token);
        gpcLogin.createAndLoginWithThirdPartyAuthorization(param, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException exception, GPCSession session) {
                if (session != null) {
                    LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                }
                listener.onComplete(exception, session);
            }
        });
    }

    public void login(final GPCPassportLoginListener loginListener) {

        GPCThirdPartyAuthorizationProfile param = new GPCThirdPartyAuthorizationProfile();
        param.setPlatform("gpcaccount");
        param.setToken(token);

        gpcLogin.loginWithThirdPartyAccount(param,
                new GPCLoginListener() {
                    @Override
                    public void onLoginFinished(GPCException exception, GPCSession gpcSession) {
                        // Logs the context's flag before the session is touched, so the log shows
                        // the value about to be applied.
                        LogUtils.i(LOG_TAG, "gpcLogin.loginWithThirdPartyAccount:" + isAccountNewlyCreated(GPCPassportLoginContext.this));
                        if (gpcSession != null) {
                            // Replaces whatever flag GPCLogin set on the session. A context built
                            // with true therefore hands the listener a session whose
                            // isAccountNewlyCreated() is true, regardless of what GPCLogin
                            // reported.
                            gpcSession.setAccountNewlyCreated(isAccountNewlyCreated(GPCPassportLoginContext.this));
                            LogUtils.d(LOG_TAG, "【事件】当前登录会话是否是新用户:" + gpcSession.isAccountNewlyCreated());
                        }
                        // Unlike createAndLogin, a null listener is accepted here and the result
                        // is simply dropped.
                        if (loginListener != null) {
                            loginListener.onComplete(exception, gpcSession);

                        }
                    }
                });
    }


    /**
     * Static accessor equivalent to reading the field; a null context throws NullPointerException.
     */
    public static boolean isAccountNewlyCreated(GPCPassportLoginContext context) {
        return context.accountNewlyCreated;
    }

    public interface GPCPassportCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }


    public interface GPCPassportLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

}
