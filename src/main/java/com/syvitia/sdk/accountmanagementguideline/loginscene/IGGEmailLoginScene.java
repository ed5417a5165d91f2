/*
 * Wraps email account flows around two collaborators: an IGGAccountEmailAuthentication built from
 * the given Context, and the IGGLogin passed in. Each public method starts one asynchronous
 * operation and relays its result to a listener interface declared below, mostly unchanged. Apart
 * from the two collaborators, the only shared state is the remembered history email.
 * checkCandidate stores it when the address is usable, and sendVerificationCode stores it on every
 * send callback. The code enforces no call order between methods, so each can be called on its
 * own.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

/**
 *
 * 绑定邮箱的交互流程
 */
@Deprecated
class IGGEmailLoginScene {

    /**
     * Handles the history email and the sending of verification codes; every login call goes
     * through login instead.
     */
    private IGGAccountEmailAuthentication emailAuthentication;
    private IGGLogin login;

    /**
     * 创建对象
     * @param context 当前上下文环境
     * @param login 登录模块
     */
    public IGGEmailLoginScene(Context context, IGGLogin login) {
        // Created once per scene, so checkCandidate and sendVerificationCode both write the
        // history email to the same object.
        emailAuthentication = new IGGAccountEmailAuthentication(context);
        this.login = login;
    }

    /**
     * 用邮箱创建一个新的IGG ID并立即以此账号登录（原理等同于调用IGGLogin#createAndLoginWithEmail(String, String, IGGLoginListener)）
     * @param email 要登录的账号
     * @param password 要登录的密码
     * @param createAndLoginListener 回调监听
     */
    public void createAndLoginWithEmail(String email, String password, final
    IGGEmailCreateAndLoginListener createAndLoginListener) {
        // Adapts the IGGLoginListener callback to IGGEmailCreateAndLoginListener, passing
        // exception and session through in the order they arrive.
        login.createAndLoginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                createAndLoginListener.onComplete(exception, session);
            }
        });
    }

    /**
     * 检测邮箱对应的账号是否已被绑定（原理等同于调用IGGLogin#checkEmailHasBind(String, IGGCheckAccountBindStateListener)）
     * @param email 要检测的邮箱
     * @param checkListener 回调参数
     */
    public void checkCandidate(final String email, final IGGEmailLoginCheckListener checkListener) {
        // Maps the raw bind answer to a single IGGCandidateState; isBindOtherGame only matters
        // when isBind is false.
        login.checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {

            @Override
            public void onComplete(IGGException exception, String iggid, boolean isBind,
                                   boolean isBindOtherGame) {
                // Only a result with no error is examined further. Any error yields UNAVAIABLE
                // with a null iggid whatever the flags say, and the email is not remembered.
                if(exception.isNone()){
                    // 已绑定，返回不可用账号
                    if(isBind){
                        // Already bound here, so the iggid of the existing account is returned and
                        // the email is not saved as history.
                        checkListener.onComplete(exception,IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, iggid);
                    } else {
                        // 该邮箱尚未在本游戏绑定账号
                        if(isBindOtherGame){
                            // Stored before the listener runs, so code inside the callback already
                            // sees the new history email.
                            emailAuthentication.setHistoryEmail(email);
                            // Example: isBind false and isBindOtherGame true give
                            // AVALIABLE_BOUND_IN_OTHER_GAME together with the iggid as received.
                            checkListener.onComplete(exception,IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, iggid);
                        } else {
                            // 保存输入的邮箱账号以便下次登录、注册时快速填充
                            emailAuthentication.setHistoryEmail(email);
                            // Both flags false give AVALIABLE, and iggid is passed along as
                            // received.
                            checkListener.onComplete(exception,IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE, iggid);

                        }
                    }

                } else {
                    // 检测异常，为不可用账号
                    checkListener.onComplete(exception,IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
                }

            }

        });
    }

    /**
     * 发送用于创建账号的邮件验证码
     * @param email 要发送验证的邮箱
     * @param sendCodeListener 回调参数
     */
    public void sendVerificationCode( final String email, final IGGSendEmailVerificationCodeListener sendCodeListener) {
        // 发送用于创建账号的验证码
        emailAuthentication.sendVerificationCodeForCreating(email, new IGGEmailVerficationCodeSenderListener() {
            // The email is saved whether or not the exception reports a failure, since nothing is
            // checked before setHistoryEmail.
            @Override
            public void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult sendResult) {
                // 保存输入的邮箱账号以便下次登录、注册时快速填充
                emailAuthentication.setHistoryEmail(email);
                // Exception and send result are forwarded as the authentication object produced
                // them.
                sendCodeListener.onComplete(exception,sendResult);
            }
        });
    }

    /**
     * 创建一个带邮箱的新账号并登录（原理等同于调用IGGLogin#createAndLoginWithNewEmail(String, String, String, IGGLoginListener)）
     * @param email 要登录的邮箱账号
     * @param password 要登录的密码
     * @param verificationCode 邮箱验证码
     * @param createAndLoginListener 回调参数
     */
    public void createAndLoginWithNewEmail(String email, String password,String verificationCode, final
    IGGEmailCreateAndLoginListener createAndLoginListener) {
        // Same relay as createAndLoginWithEmail, except that the extra verificationCode argument
        // is handed to IGGLogin unchanged.
        login.createAndLoginWithNewEmail(email, password, verificationCode, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                createAndLoginListener.onComplete(exception, session);
            }
        });
    }



    /**
     * 邮箱密码登录(原理等同于调用IGGLogin#loginWithEmail(String, String, IGGLoginListener))
     * @param email 要登录的邮箱
     * @param password 要登录的密码
     * @param loginListener 回调监听
     */
    public void loginWithEmail(String email, String password, final
    IGGEmailPasswodLoginListener loginListener) {
        // Unlike checkCandidate and sendVerificationCode, this method stores no history email; the
        // result goes straight to IGGEmailPasswodLoginListener.
        login.loginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException exception, IGGSession session) {
                loginListener.onComplete(exception, session);
            }
        });
    }


    /**
     * 发送邮件验证码时的回调参数
     */
    public interface IGGSendEmailVerificationCodeListener {
        /**
         * 发送结果回调
         * @param exception 操作结果
         * @param result 验证码邮件发送结果实例
         */
        void onComplete(IGGException exception, IGGEmailVerficationCodeSenderResult result);
    }



    /**
     * 检测状态回调参数
     */
    public interface IGGEmailLoginCheckListener {
        /**
         * 邮箱是否可用检查结果回调
         * @param exception 操作结果
         * @param state 可用状态
         * @param iggid IGG ID
         */
        void onComplete(IGGException exception,IGGAccountEmailAuthentication.IGGCandidateState state, String iggid);
    }


    /**
     * 注册并登录用的回调参数
     */
    public interface IGGEmailCreateAndLoginListener {
        /**
         * 操作结果回调参数
         * @param iggException 操作结果
         * @param session 当前有效的会话实例
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

    /**
     * 邮箱密码登录时的回调参数
     */
    public interface IGGEmailPasswodLoginListener {
        /**
         * 登录后返回会话
         *
         * @param iggException 操作结果
         * @param session 当前用户的有效会话，只有在操作成功的时候才会被赋值
         */
        void onComplete(IGGException iggException, IGGSession session);
    }

}
