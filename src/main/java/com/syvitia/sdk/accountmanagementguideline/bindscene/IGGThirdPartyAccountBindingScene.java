/*
 * Binds an already obtained third-party authorization to the signed-in user. bind reads the
 * current session's access key and sends it with the caller's profile to the account service. It
 * then adds the returned binding profile to the guideline and reports the error and account to the
 * listener.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindThirdPartyAccountListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.factory.MiscFactory;

/**
 * 绑定第三方平台账号场景
 */
public class IGGThirdPartyAccountBindingScene {

    private IGGAccountManagementGuideline guideline;
    private AccountService accountService;

    public IGGThirdPartyAccountBindingScene(IGGAccountManagementGuideline guideline) {
        this.guideline = guideline;
        accountService = MiscFactory.getAccountService();
    }

    /**
     * 第三方绑定回调
     */
    public interface IGGThirdPartyAccountBindListener {
        /**
         * 绑定第三方账号执行完毕回调
         *
         * @param error   操作执行详细信息
         * @param account 绑定的第三方账号
         */
        void onComplete(IGGException error, String account);
    }

    /**
     * 绑定第三方账号
     *
     * @param thirdPartyAuthorizationProfile 第三方授权参数信息
     * @param listener                       操作回调接口
     */
    public void bind(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final IGGThirdPartyAccountBindListener listener) {

        // Read at call time; the authorization profile itself is passed on as given.
        String accessKey = IGGSessionManager.sharedInstance().currentSession().getAccesskey();

        accountService.bindToThirdPartyAccount(accessKey, thirdPartyAuthorizationProfile, new BindThirdPartyAccountListener() {
            @Override
            public void onComplete(IGGException bindException, String accout, IGGUserBindingProfile
                    thirdPartyBindingProfile) {
                // Added before the listener runs, whatever bindException holds, so the guideline
                // is updated before the caller is told.
                guideline.addUserBindingProfile(thirdPartyBindingProfile);

                listener.onComplete(bindException, accout);
            }
        });
    }
}
