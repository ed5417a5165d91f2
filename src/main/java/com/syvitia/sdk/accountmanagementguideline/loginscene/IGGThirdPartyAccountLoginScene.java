/*
 * Delegates third-party account flows to the injected IGGLogin: checking whether an authorization
 * profile is bound, logging in with it, or creating an account from it and logging in. Unlike
 * IGGPassportLoginContext, it takes the IGGThirdPartyAuthorizationProfile from the caller and
 * hands it on as given, so the platform and token are the caller's to set. Each method relays the
 * asynchronous result to its own listener type, and no state besides login is kept.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * 第三方账号登录的交互流程
 */
public class IGGThirdPartyAccountLoginScene {

    private IGGLogin login;

    public IGGThirdPartyAccountLoginScene(IGGLogin login) {
        this.login = login;
    }

    /**
     * 检测第三方账号对应的账号是否绑定（原理等同于调用IGGLogin#checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile, IGGCheckAccountBindStateListener)）
     * @param profile 第三方账号授权信息
     * @param checkListener 回调参数
     */
    public void checkCandidate(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginCheckListener checkListener){
        // The caller's profile object is handed over as given; the scene sets no fields on it.
        login.checkThirdPartyAccountHasBind(profile, new IGGLogin.IGGCheckAccountBindStateListener() {

            @Override
            public void onComplete(IGGException exception, String iggid, boolean isBind,
                                   boolean isBindOtherGame) {
                // Reorders the arguments to (exception, isBind, iggid) and drops isBindOtherGame,
                // the same shape as the guest scene's check listener.
                checkListener.onComplete(exception, isBind,iggid);
            }
        });
    }

    /**
     * 第三方账号登录（原理等同于调用IGGLogin#loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile, IGGLoginListener)）
     * @param profile 第三方账号授权信息
     * @param loginListener 第三方账号登录用回调
     */
    public void login(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountLoginListener loginListener){
        login.loginWithThirdPartyAccount(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                // Exception and session go through in the order received.
                loginListener.onComplete(exception, session);
            }
        });

    }

    /**
     * 创建第三方账号并登录（原理等同于调用IGGLogin#createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile, IGGLoginListener)）
     * @param profile 第三方账号授权信息
     * @param createAndLoginListener 创建第三方账号并登录用回调
     */
    public void createAndLogin(IGGThirdPartyAuthorizationProfile profile,
                                     final IGGThirdPartyAccountCreateAndLoginListener
                                             createAndLoginListener) {
        // This scene does not link this call to an earlier checkCandidate; the caller supplies the
        // profile again.
        login.createAndLoginWithThirdPartyAuthorization(profile, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                createAndLoginListener.onComplete(exception,session);
            }
        });
    }


    /**
     * 第三方账号登录用回调
     */
    public interface IGGThirdPartyAccountLoginListener {
        /**
         * 第三方账号登录用回调
         * @param iggException 操作结果
         * @param session 当前用户的有效会话实例，只有在登录操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

    /**
     * 检测第三方账号对应的账号是否绑定用回调
     */
    public interface IGGThirdPartyAccountLoginCheckListener {
        /**
         * 检测第三方账号对应的账号是否绑定的回调
         * @param iggException 操作结果
         * @param isBind 是否已绑定
         * @param iggid IGG ID
         */
        void onComplete(IGGException iggException, boolean isBind, String iggid);
    }

    /**
     * 创建第三方账号并登录用回调
     */
    public interface IGGThirdPartyAccountCreateAndLoginListener {
        /**
         * 创建第三方账号并登录用回调
         * @param iggException 操作结果
         * @param session 当前用户的有效会话实例，只有在登录操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }
}
