/*
 * Offers phone-number login steps on top of a private IGGMobilePhoneNumberAuthentication created
 * in the no-argument constructor. Unlike the email and guest scenes, it holds no IGGLogin. The two
 * verification-code senders forward to the authentication object and relay its exception and
 * result object unchanged. restoreSession works apart from that object: it rebuilds the session
 * inside the shared IGGSessionManager instance from a cached IGGSession.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 手机号登录的交互流程
 */
@Deprecated
class IGGMobilePhoneNumberLoginScene {

    /**
     * Created without arguments, unlike the email scene's authentication, which needs a Context.
     */
    private IGGMobilePhoneNumberAuthentication phoneAuthentication;



    public IGGMobilePhoneNumberLoginScene( ) {
        phoneAuthentication = new IGGMobilePhoneNumberAuthentication();
    }

    /**
     * 根据手机号和验证码创建新账号并登录（当前未实现，调用后不做任何操作）
     * @param phoneNumber 要登录的电话
     * @param verificationCode 验证码
     * @param createAndLoginListener 回调信息
     */
    public void createAndLoginWithPhoneNumber( String phoneNumber, String verificationCode, final
    IGGMobilePhoneNumberLoginListener createAndLoginListener) {
    }

    /**
     * 检测手机对应的账号是否已被绑定（当前未实现，调用后不做任何操作）
     * @param phoneNumber 要检测的电话
     * @param checkListener 回调参数
     */
    public void checkCandidate(final String phoneNumber,final IGGMobilePhoneNumberCheckCandidateListener checkListener) {
    }


    /**
     * 手机号码登录（当前未实现，调用后不做任何操作）
     * @param phoneNumber 要登录的手机号
     * @param verificationCode 短信验证码
     * @param loginListener 回调监听
     */
    public void loginWithPhoneNumber(String phoneNumber, String verificationCode, final
    IGGMobilePhoneNumberLoginListener loginListener) {
    }

    /**
     * 发送登录时的验证码，调用后SDK将发送短讯到输入的手机，以获取验证码。
     * @param phoneNumber 接收验证码的手机号
     * @param sendCodeListener 回调参数
     */
    public void sendVerificationCodeForLogin(String phoneNumber, final
    IGGSendVerificationCodeListener sendCodeListener){
        // Requests a login-only code and passes the callback's exception and result back in the
        // same order.
        phoneAuthentication.sendVerificationCodeForLogin(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException exception, IGGMobilePhoneNumberVerficationCodeResult result) {
                sendCodeListener.onComplete(exception,result);
            }
        });
    }

    /**
     * 发送登录及注册时的验证码，调用后SDK将发送短讯到输入的手机，以获取验证码。
     * @param phoneNumber 接收验证码的手机号
     * @param sendCodeListener 回调参数
     */
    public void sendVerificationCodeForLoginAndCreate(String phoneNumber, final
    IGGSendVerificationCodeListener sendCodeListener){
        // Differs from sendVerificationCodeForLogin only in which authentication method is called;
        // the same listener type receives the result.
        phoneAuthentication.sendVerificationCodeForLoginAndCreate(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException exception, IGGMobilePhoneNumberVerficationCodeResult result) {
                sendCodeListener.onComplete(exception,result);
            }
        });
    }


    /**
     * 根据IGGSession对象恢复当前用户信息（该接口不会触发具体请求，只会初始化本地对象和保存在本地缓存）
     * @param cacheSession 缓存的会话
     */
    public void restoreSession(IGGSession cacheSession){
        // Copies seven values from cacheSession into quickCreate in this fixed order: login type,
        // IGG id, access key, bind flag, time to verify, third-platform access key, third-platform
        // id. cacheSession is dereferenced at once, so a null argument throws NullPointerException
        // before the manager is reached.
        IGGSessionManager.sharedInstance().quickCreate(cacheSession.getLoginType(),
                cacheSession.getIGGId(),
                cacheSession.getAccesskey(),
                cacheSession.isHasBind(),
                cacheSession.getTimeToVerify(),
                cacheSession.getThirdPlatformAccessKey(),
                cacheSession.getThirdPlatformId());
    }


    /**
     * 发送登录及注册时的验证响应属性
     */
    public interface IGGSendVerificationCodeListener {
        /**
         * 发送验证码的回调
         * @param exception 操作结果
         * @param result 验证码发送操作后的结果实例
         */
        void onComplete(IGGException exception, IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * 检测状态回调属性
     */
    public interface IGGMobilePhoneNumberCheckCandidateListener {
        /**
         * 手机是否可用检查结果回调
         * @param exception 回调结果
         * @param state 是否已绑定
         * @param iggid IGG ID
         */
        void onComplete(IGGException exception, boolean state, String iggid);
    }



    /**
     * 手机登录相关回调参数
     */
    public interface IGGMobilePhoneNumberLoginListener {
        /**
         * 登录后返回会话
         *
         * @param iggException 操作结果
         * @param session 当前用户的有效会话（只有在操作成功的时候才会被赋值）
         */
        void onComplete(IGGException iggException, IGGSession session);
    }
}
