/*
 * Binds a passport account to the signed-in user in two asynchronous steps. bind asks the passport
 * login manager to open the page with the bind request code. When the game forwards the activity
 * result through onActivityResult, the manager hands back a token. The token is wrapped as a
 * gpcaccount profile and sent to the account service bind call. The resulting binding is added to
 * the shared guideline before the caller's listener runs.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.GPCPassportLoginManager;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * Passport binding: opens the passport page and binds the passport account it returns to the
 * current user. The game's Activity must forward its results to onActivityResult (Kungfu does).
 */
public class GPCPassportBindingScene {

    public final GPCAccountManagementGuideline guideline;
    /**
     * Created per scene, so onActivityResult must be called on the same scene instance that
     * started bind.
     */
    public final GPCPassportLoginManager loginManager = new GPCPassportLoginManager();
    public final AccountService accountService;

    public GPCPassportBindingScene(GPCAccountManagementGuideline guideline) {
        this.guideline = guideline;
        accountService = MiscFactory.getAccountService();
    }

    public void bind(Activity activity, final GPCPassportBindingListener listener) {
        loginManager.login(GPCPassportLoginManager.REQUEST_CODE_BIND, activity, new GPCPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginPassportResult(GPCException exception, String token, boolean isNewUser) {
                // A passport failure ends here with no user id and no bind request.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null);
                    return;
                }
                GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
                // The passport token is bound through the same third-party bind call as other
                // networks, under the platform name gpcaccount.
                profile.setPlatform("gpcaccount");
                profile.setToken(token);
                // The access key is read when the page returns, so it is the session of that time.
                String accessKey = GPCSessionManager.sharedInstance().currentSession().getAccesskey();
                accountService.bindToThirdPartyAccount(accessKey, profile, new BindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(GPCException bindException, String boundUserId, GPCUserBindingProfile bindingProfile) {
                        // Runs on failure too, when bindingProfile is null by the listener's
                        // contract. The bind exception and any already-bound user id go to the
                        // caller unchanged.
                        guideline.addUserBindingProfile(bindingProfile);
                        listener.onComplete(bindException, boundUserId);
                    }
                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface GPCPassportBindingListener {
        void onComplete(GPCException exception, String userId);
    }
}
