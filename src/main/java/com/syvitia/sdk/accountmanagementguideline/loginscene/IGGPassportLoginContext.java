/*
 * Holds a passport token together with an IGGLogin and turns them into either a third-party login
 * or a create-and-login. Each call builds a fresh IGGThirdPartyAuthorizationProfile with platform
 * "iggaccount" and the stored token. A private factory method then adapts the IGGLoginListener
 * result to the matching listener. IGGPassportLoginScene creates one instance in each bind-check
 * callback, passing the token that the passport manager returned.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * IGG Passport登录操作流程
 *
 */
public class IGGPassportLoginContext {

    /**
     * Set once in the constructor and reused by both login and createAndLogin, so both calls
     * present the same token.
     */
    private String token;

    private IGGLogin login;

    public IGGPassportLoginContext(String token, IGGLogin login){
        this.token = token;
        this.login = login;
    }

    /**
     * IGG Passport登录（原理等同于调用IGGLogin#loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile, IGGLoginListener)）
     * @param loginListener 回调参数
     */
    public void login(IGGPassportLoginListener loginListener){
        // A new profile is built for each call, so login and createAndLogin never share one
        // profile object.
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("iggaccount");
        profile.setToken(token);
        login.loginWithThirdPartyAccount(profile, getIGGThirdPartyAccountLoginListener(loginListener));
    }


    /**
     * IGG Passport不可用时 ，创建IGG Passport账号并登录（原理等同于调用IGGLogin#createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile, IGGLoginListener)）
     * @param createAndLoginListener 回调参数
     */
    public void createAndLogin(IGGPassportCreateAndLoginListener createAndLoginListener){
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("iggaccount");
        profile.setToken(token);
        // The profile has the same contents as in login; only the IGGLogin method that receives it
        // differs.
        login.createAndLoginWithThirdPartyAuthorization(profile,
                getCreateAndLoginListener(createAndLoginListener));

    }

    private IGGLoginListener getIGGThirdPartyAccountLoginListener(final IGGPassportLoginListener loginListener){
        return new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                // A null loginListener is tolerated here, and the result is then dropped.
                if (loginListener != null) {
                    loginListener.onComplete(exception, session);
                }
            }
        };
    }


    private IGGLoginListener
    getCreateAndLoginListener(final IGGPassportCreateAndLoginListener loginListener){
        return new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                // Relays exception and session to the create-and-login listener as received.
                loginListener.onComplete(exception, session);
            }
        };
    }



    /**
     * IGG Passport登录用回调参数
     */
    public interface IGGPassportLoginListener {

        /**
         * IGG Passport登录用回调
         *
         * @param iggException 操作结果
         * @param session 当前用户的有效会话，只有在操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

    /**
     * IGG Passport不可用时 ，创建IGG Passport账号并登录用回调参数（原理等同于调用IGGLogin#createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile, IGGLoginListener)）
     */
    public interface IGGPassportCreateAndLoginListener {

        /**
         * IGG Passport登录用回调
         * @param iggException 操作结果
         * @param session 当前用户的有效会话，只有在操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

}
