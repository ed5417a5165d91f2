/*
 * Starts a passport login and reports whether the returned passport account is already bound to a
 * game user. checkCandidate opens the page with the login request code. After the game forwards
 * the activity result through onActivityResult, the token is wrapped as a gpcaccount profile and
 * checked by GPCLogin. The listener gets a GPCPassportLoginResult holding the bound state, the
 * user id and a context that keeps the token and new-user flag for the next login step.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * Passport login: opens the passport page, then checks whether the passport account is bound to a
 * user. The game's Activity must forward its results to onActivityResult (Kungfu does).
 */
public class GPCPassportLoginScene {
    public static final String LOG_TAG = "GPCPassportLoginScene";

    public final GPCLogin gpcLogin;
    public final GPCPassportLoginManager passportLoginManager = new GPCPassportLoginManager();

    public GPCPassportLoginScene(GPCLogin gpcLogin) {
        this.gpcLogin = gpcLogin;
    }

    public void checkCandidate(Activity activity, final GPCPassportLoginCheckListener checkListener) {
        passportLoginManager.login(GPCPassportLoginManager.REQUEST_CODE_LOGIN, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginPassportResult(GPCException exception, final String token, final boolean isNewUser) {
                // If the passport page fails, the listener receives a null result, unlike a failed
                // bind check below.
                if (exception.isOccurred()) {
                    checkListener.onComplete(exception, null);
                    return;
                }
                LogUtils.d(LOG_TAG, "passport token received, new user:" + isNewUser);
                GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
                profile.setPlatform("gpcaccount");
                profile.setToken(token);
                gpcLogin.checkThirdPartyAccountHasBind(profile, new GPCLogin.GPCCheckAccountBindStateListener() {
                    @Override
                    public void onComplete(GPCException exception, String userId, boolean hasBind, boolean boundWith3rdApi) {
                        // The result is delivered even when the check failed; callers check the
                        // exception first.
                        GPCPassportLoginResult result = new GPCPassportLoginResult();
                        result.setUserId(userId);
                        result.setHasBound(hasBind);
                        // The token and new-user flag are captured here so that the context's
                        // later login or createAndLogin call can use them.
                        result.setContext(new GPCPassportLoginContext(token, gpcLogin, isNewUser));
                        checkListener.onComplete(exception, result);
                    }
                });
            }
        });
    }

    /**
     * Forwards the result unfiltered to this scene's own manager, the one checkCandidate started
     * the login with.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        passportLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface GPCPassportLoginCheckListener {
        void onComplete(GPCException exception, GPCPassportLoginResult result);
    }
}
