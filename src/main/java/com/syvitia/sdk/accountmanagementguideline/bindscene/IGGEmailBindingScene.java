/*
 * Drives a deprecated email binding flow in three steps on one instance. checkEmailBinding asks
 * the login object whether the email can be bound and, when it can, stores it in the email
 * authentication helper. sendEmailVerificationCode then sends a code to that stored email, and
 * bindEmail or bindEmailWithPassword submits the binding through the account service. The stored
 * email is state shared between the check and the send, so the check must run first on the same
 * instance. Both bind paths turn the returned data string into a binding profile and add it to the
 * guideline before calling the caller's listener.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.AccountServiceImpl;
import com.syvitia.sdk.account.service.BindEmailListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * 邮箱绑定场景(废弃)
 */
@Deprecated
class IGGEmailBindingScene {

    /**
     * Created per scene; keeps the email saved by checkEmailBinding so the later send can use it.
     */
    private IGGAccountEmailAuthentication emailAuthentication;
    private IGGLogin login;
    /**
     * Receives the profile built from each bind result in both bind methods.
     */
    private IGGAccountManagementGuideline guideline;
    /**
     * Shared by both bind methods; bindEmail and bindEmailWithPassword call the same bindToEmail.
     */
    private AccountService accountService;

    /**
     * login and guideline come from the caller and are shared, while the authentication helper and
     * AccountServiceImpl are new for each scene, so a stored email does not carry over to another
     * scene.
     */
    public IGGEmailBindingScene(Context context, IGGLogin login, IGGAccountManagementGuideline guideline) {
        emailAuthentication = new IGGAccountEmailAuthentication(context);
        this.login = login;
        this.guideline = guideline;
        this.accountService = new AccountServiceImpl();
    }

    /**
     * 邮箱绑定检查回调接口
     */
    public interface IGGEmailBindingCheckingListener {
        /**
         * 绑定检查执行完毕回调
         *
         * @param error               操作结果错误信息
         * @param candidateState      绑定邮箱候选状态
         * @param verificationContext 验证上下文
         */
        void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState candidateState, String verificationContext);
    }

    /**
     * 邮箱绑定检查
     *
     * @param email    目标邮箱
     * @param listener 操作回调接口
     */
    public void checkEmailBinding(String email, final IGGEmailBindingCheckingListener listener) {
        login.checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String verificationContext, boolean hasMobileBinding, boolean hasBindHistory) {
                // On a failed check the state is UNAVAIABLE and the context is null; nothing is
                // stored, so the helper's saved email stays as it was.
                if (!error.isNone()) {
                    listener.onComplete(error,
                            IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
                } else {
                    // Already bound: reported as UNAVAIABLE, but unlike the error case the
                    // verification context is passed through, and the email is not stored.
                    if (hasMobileBinding) {//已绑定邮箱
                        listener.onComplete(error,
                                IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE,
                                verificationContext);
                    } else {
                        // Both available branches store the email before the callback, so the
                        // listener can call sendEmailVerificationCode right away.
                        if (hasBindHistory) {//其他游戏已绑定过该邮箱
                            emailAuthentication.setHistoryEmail(email);
                            listener.onComplete(error,
                                    IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME,
                                    verificationContext);
                        } else {//邮箱可用
                            emailAuthentication.setHistoryEmail(email);
                            listener.onComplete(error,
                                    IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE,
                                    verificationContext);
                        }
                    }

                }
            }
        });
    }

    /**
     * 发送验证码回调接口
     */
    public interface IGGSendEmailVerificationCodeListener {
        /**
         * 操作执行完毕回调
         *
         * @param error  操作执行结果详情
         * @param result 发送邮箱验证码的结果
         */
        void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);
    }

    /**
     * 发送验证码
     *
     * @param listener 回调接口
     */
    public void sendEmailVerificationCode(final IGGEmailBindingScene.IGGSendEmailVerificationCodeListener listener) {
        // Takes no email argument: it uses the one stored by the last available result of
        // checkEmailBinding, and forwards the helper's error and result unchanged.
        emailAuthentication.sendVerificationCodeForBinding(emailAuthentication.getHistoryEmail(), new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    public interface IGGEmailVerificationCodeBindingListener {
        /**
         * 验证码绑定邮箱执行完毕回调
         *
         * @param error            本次执行结果错误信息
         * @param bindingReference 该邮箱与IGG ID的绑定标识符
         */
        void onComplete(IGGException error, String bindingReference);
    }

    /**
     * 使用验证码绑定邮箱
     *
     * @param accessKey        已识别身份的AccessKey
     * @param email            目标邮箱
     * @param verificationCode 验证码
     * @param listener         操作回调接口
     */
    public void bindEmail(String accessKey, String email, String verificationCode, final IGGEmailVerificationCodeBindingListener listener) {
        accountService.bindToEmail(accessKey, email, verificationCode, new BindEmailListener() {
            @Override
            public void onBind(IGGException error, boolean hasBinding, String data) {
                // The profile is built and added whatever error holds; createBindingProfile gives
                // null when data is empty, and the listener gets the raw data string as the
                // binding reference.
                IGGUserBindingProfile bindingProfile = createBindingProfile(data);
                guideline.addUserBindingProfile(bindingProfile);

                listener.onComplete(error, data);
            }
        });
    }


    public interface IGGEmailPasswordBindingListener {
        /**
         * 密码绑定邮箱执行完毕回调
         *
         * @param error            本次执行结果错误信息
         * @param bindingReference 该邮箱与IGG ID的绑定标识符
         */
        void onComplete(IGGException error, String bindingReference);
    }

    /**
     * 使用密码绑定邮箱
     *
     * @param email    目标邮箱
     * @param password 密码
     * @param listener 操作回调接口
     */
    public void bindEmailWithPassword(String email, String password, final IGGEmailPasswordBindingListener listener) {
        // Unlike bindEmail, the access key comes from the current session at call time, and the
        // password goes in the argument position bindEmail uses for the verification code.
        String accessKey = IGGSessionManager.sharedInstance().currentSession().getAccesskey();
        accountService.bindToEmail(accessKey, email, password, new BindEmailListener() {
            @Override
            public void onBind(IGGException error, boolean hasBinding, String data) {
                IGGUserBindingProfile bindingProfile = createBindingProfile(data);
                guideline.addUserBindingProfile(bindingProfile);

                listener.onComplete(error, data);
            }
        });
    }

    /**
     * Maps a bind result to an email profile. Null or empty data gives null; data "x1" gives type
     * "email", hasBound true and display name "x1".
     */
    private IGGUserBindingProfile createBindingProfile(String data) {
        IGGUserBindingProfile bindingProfile = null;
        if (!TextUtils.isEmpty(data)) {
            bindingProfile = new IGGUserBindingProfile();
            bindingProfile.setType("email");
            bindingProfile.setHasBound(true);
            bindingProfile.setDisplayName(data);
        }
        return bindingProfile;
    }
}
