/*
 * Exposes guest account flows by delegating each call to the injected IGGLogin and relaying the
 * asynchronous result to a listener type declared in this class. Apart from login, no state is
 * kept, so the methods can be called in any order. After checkCandidate, the caller decides
 * whether to call login or createAndLogin.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

/**
 * 游客登录的交互流程
 */
public class IGGGuestLoginScene {

    /**
     * The only state, set once in the constructor; every method forwards to it.
     */
    private IGGLogin login;

    public IGGGuestLoginScene(IGGLogin login) {
        this.login = login;
    }

    /**
     * 检测当前设备是否已绑定IGG ID（原理等同于不加参数调用IGGLogin#checkDeviceHasBind(IGGCheckAccountBindStateListener)）
     * @param checkListener 回调参数
     */
    public void checkCandidate(final IGGGuestLoginCheckingListener checkListener){
        // No identifier is passed, so IGGLogin alone decides what is checked.
        login.checkDeviceHasBind(new IGGLogin.IGGCheckAccountBindStateListener() {

            @Override
            public void onComplete(IGGException exception,String iggid, boolean isBind,
                                   boolean isBindOtherGame) {
                // Reorders the arguments to (exception, isBind, iggid) and drops isBindOtherGame,
                // so the listener cannot see whether the account is bound in another game.
                checkListener.onComplete(exception, isBind,iggid);
            }
        });
    }

    /**
     * 进入游客登录（原理等同于不加参数调用IGGLogin#loginAsGuest(IGGLoginListener)）
     * @param loginListener 回调参数
     */
    public void login(IGGGuestLoginListener loginListener){
        login.loginAsGuest(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                // Relays exception and session in the same order that IGGLogin supplies them.
                loginListener.onComplete(exception, session);
            }
        });

    }

    /**
     * 创建设备账号并立即以此设备账号登录（原理等同于调用IGGLogin#createAndLoginWithDevice(IGGLoginListener)）
     * @param createAndLoginListener 回调参数
     */
    public void createAndLogin(IGGGuestCreateAndLoginListener createAndLoginListener) {
        login.createAndLoginWithDevice(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                // createAndLoginWithDevice takes only the listener, so no account details are
                // supplied by this scene.
                createAndLoginListener.onComplete(exception,session);
            }
        });
    }


    /**
     * 登录操作的回调参数
     */
    public interface IGGGuestLoginListener {
        /**
         * 登录后的回调
         * @param iggException 游客登录操作结果
         * @param session 当前用户的有效会话实例，只有在登录操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

    /**
     * 创建并登录的回调参数
     */
    public interface IGGGuestCreateAndLoginListener {
        /**
         * 登录后的回调
         * @param iggException 操作结果
         * @param session 当前用户的有效会话实例，只有在登录操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

    /**
     * 检测是否已绑定的回调参数
     */
    public interface IGGGuestLoginCheckingListener {
        /**
         * 检测是否已绑定的回调
         * @param iggException 操作结果
         * @param isBind 是否已绑定
         * @param iggid IGG ID
         */
        void onComplete(IGGException iggException, boolean isBind, String iggid);
    }


}
