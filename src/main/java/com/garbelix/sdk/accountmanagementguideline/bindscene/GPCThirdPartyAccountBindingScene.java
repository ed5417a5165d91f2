package com.garbelix.sdk.accountmanagementguideline.bindscene;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.BindThirdPartyAccountListener;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * Binds a third-party account to the current user.
 */
public class GPCThirdPartyAccountBindingScene {

    public final GPCAccountManagementGuideline guideline;
    public final AccountService accountService;

    public GPCThirdPartyAccountBindingScene(GPCAccountManagementGuideline guideline) {
        this.guideline = guideline;
        accountService = MiscFactory.getAccountService();
    }

    /**
     * The access key is read from the current session at call time; the returned binding is
     * cached on the guideline before the listener runs.
     */
    public void bind(GPCThirdPartyAuthorizationProfile authorizationProfile, final GPCThirdPartyAccountBindListener listener) {
        // currentSession must not be null when bind is called.
        String accessKey = GPCSessionManager.sharedInstance().currentSession().getAccesskey();
        accountService.bindToThirdPartyAccount(accessKey, authorizationProfile, new BindThirdPartyAccountListener() {
            @Override
            public void onComplete(GPCException exception, String boundUserId, GPCUserBindingProfile bindingProfile) {
                // This runs on failure too, when bindingProfile is null. The guideline receives
                // whatever the service returned.
                guideline.addUserBindingProfile(bindingProfile);
                // The listener runs after the cache update, so it can read the new binding
                // straight away.
                listener.onComplete(exception, boundUserId);
            }
        });
    }

    /**
     * userId is the user the account is already bound to, when the bind failed for that reason.
     */
    public interface GPCThirdPartyAccountBindListener {
        void onComplete(GPCException exception, String userId);
    }
}
