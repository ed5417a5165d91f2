package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 手机号码绑定场景(废弃)
 */
@Deprecated
class IGGMobilePhoneNumberBindingScene {

    /**
     * One authentication instance is created per scene and used for every send.
     */
    private IGGMobilePhoneNumberAuthentication authentication;

    public IGGMobilePhoneNumberBindingScene() {
        authentication = new IGGMobilePhoneNumberAuthentication();
    }

    /**
     * Called once each send finishes. The result is passed through as the authentication returned
     * it.
     */
    public interface IGGSendVerificationCodeListener {
        /**
         * 发送短信验证码回调
         *
         * @param error  本次执行结果错误信息
         * @param result 发送结果
         */
        void onComplete(final IGGException error, final IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * 发送短信验证码
     *
     * @param phoneNumber 手机号码
     * @param listener    操作回调接口
     */
    public void sendVerificationCode(String phoneNumber, IGGSendVerificationCodeListener listener) {
        // The error and result are forwarded to the caller unchanged.
        authentication.sendVerificationCodeForBinding(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException error, final IGGMobilePhoneNumberVerficationCodeResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * hasBound says whether the phone number is already bound to an IGG ID.
     */
    public interface IGGMobilePhoneNumberCheckCandidateListener {
        /**
         * 绑定手机号码检查回调
         *
         * @param error               本次执行结果错误信息
         * @param hasBound            手机号码是否有绑定过IGG ID
         * @param verificationContext 验证上下文
         */
        void onComplete(IGGException error, boolean hasBound, String verificationContext);
    }

    /**
     * 检查手机号码可用性
     *
     * @param phoneNumber 目标手机号码
     * @param listener    操作回调接口
     */
    public void checkCandidate(String phoneNumber, final IGGMobilePhoneNumberCheckCandidateListener listener) {

    }

    public interface IGGBindMobilePhoneNumberListener {
        /**
         * 绑定手机号码回调
         *
         * @param error            本次执行结果错误信息
         * @param bindingReference 该手机号码与IGG ID的绑定标识符
         */
        void onComplete(IGGException error, String bindingReference);
    }

    /**
     * 绑定手机号码
     *
     * @param phoneNumber      目标手机号码
     * @param verificationCode 验证码
     * @param listener         操作回调接口
     */
    public void bindPhoneNumber(String phoneNumber, String verificationCode, final IGGBindMobilePhoneNumberListener listener) {

    }
}
