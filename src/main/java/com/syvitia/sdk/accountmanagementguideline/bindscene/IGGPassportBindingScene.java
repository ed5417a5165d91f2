/*
 * Binds a passport account to the signed-in user in two chained asynchronous steps. bind starts
 * the passport login through the login manager. When a token comes back, it is wrapped in a
 * third-party authorization profile with platform "iggaccount" and sent with the current session's
 * access key to the account service. The resulting binding profile is added to the guideline
 * before the caller's listener gets the error and user name. The host activity must forward its
 * activity results through onActivityResult, and setBehavior configures the same login manager
 * before bind.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindThirdPartyAccountListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

/**
 * 通行证绑定场景
 */
public class IGGPassportBindingScene {

    /**
     * Log tag used when the login returns no result.
     */
    private static final String TAG = "IGGPassportBindingScene";

    private IGGAccountManagementGuideline guideline;
    /**
     * One login manager per scene; bind, setBehavior and onActivityResult all go through it, so
     * they must be called on the same instance.
     */
    private IGGPassportLoginManager loginManager;
    private AccountService accountService;

    public IGGPassportBindingScene(IGGAccountManagementGuideline guideline) {
        this.guideline = guideline;
        loginManager = new IGGPassportLoginManager();
        // The account service comes from the factory rather than a direct constructor call.
        accountService = MiscFactory.getAccountService();
    }

    /**
     * 设置登录行为
     *
     * @param behavior {@link IGGPassportLoginBehavior}
     * @return 场景对象
     */
    public IGGPassportBindingScene setBehavior(IGGPassportLoginBehavior behavior) {
        // Returns this so the behavior can be set in a chain before bind.
        loginManager.setBehavior(behavior);
        return this;
    }

    /**
     * 通行证绑定回调
     */
    public interface IGGPassportBindingListener {
        /**
         * 通行证绑定回调
         *
         * @param error    操作执行结果详情
         * @param UserName 通行证绑定的账号
         */
        void onComplete(IGGException error, String UserName);
    }

    /**
     * 绑定通行证
     *
     * @param activity 用于启动登录页面的activity
     * @param listener 操作回调接口
     */
    public void bind(final Activity activity, final IGGPassportBindingListener listener) {
        //唤起通行证登录
        loginManager.login(16642, activity, new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(@NonNull IGGException error, @Nullable IGGPassportTokenResult result) {
                // A login error ends the flow: the listener, if present, gets the error and a null
                // user name, and no bind is attempted.
                if (error.isOccurred()) {
                    if (listener != null) {
                        listener.onComplete(error, null);
                    }
                    return;
                }
                // No error but no token result: this is logged and reported as an error with code
                // 114101 that wraps a second error with the same code.
                if (result == null) {
                    LogUtils.e(TAG, "数据异常！");
                    IGGException error11 = IGGException.exception("114101");
                    IGGException error10 = IGGException.exception("114101")
                            .underlyingException(error11);
                    listener.onComplete(error10, null);
                    return;
                }
                // The passport token is bound as a third-party account under the fixed platform
                // name iggaccount.
                IGGThirdPartyAuthorizationProfile tapResult = new IGGThirdPartyAuthorizationProfile();
                tapResult.setPlatform("iggaccount");
                tapResult.setToken(result.getToken());

                // Read when the login callback runs, so the bind uses whatever session is current
                // at that moment.
                String accessKey = IGGSessionManager.sharedInstance().currentSession().getAccesskey();

                //绑定通行证
                accountService.bindToThirdPartyAccount(accessKey, tapResult, new BindThirdPartyAccountListener() {
                    @Override
                    public void onComplete(IGGException bindException, String UserName, IGGUserBindingProfile bindingProfile) {
                        // The profile from the service is added before the listener runs, on
                        // success or failure.
                        guideline.addUserBindingProfile(bindingProfile);
                        listener.onComplete(bindException, UserName);
                    }
                });
            }
        });
    }

    /**
     * 通行证登录返回的结果
     *
     * @param requestCode 启动登录页面时的请求码
     * @param resultCode  登录页面返回的结果码
     * @param data        登录页面返回的Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes all three values to the login manager unchanged; call it from the host activity's
        // own onActivityResult.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
}
