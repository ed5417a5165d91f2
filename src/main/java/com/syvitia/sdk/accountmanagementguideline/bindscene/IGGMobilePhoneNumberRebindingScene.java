/*
 * Wraps a phone number authentication helper for a deprecated change-of-number flow, with one
 * callback interface per step. The two send methods hand a request to the helper, one for the
 * currently bound number and one for a new number given by the caller, and forward the helper's
 * error and result unchanged to the caller's listener. The helper is created per instance and
 * holds no state set by this class.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * 手机号码解绑并重新绑定场景(废弃)
 */
@Deprecated
class IGGMobilePhoneNumberRebindingScene {

    /**
     * Created in the constructor; both send methods go through it.
     */
    private IGGMobilePhoneNumberAuthentication authentication;

    public IGGMobilePhoneNumberRebindingScene() {
        authentication = new IGGMobilePhoneNumberAuthentication();
    }

    /**
     * Receives the helper's result for a code sent for the number already bound.
     */
    public interface IGGSendVerificationCodeToCurrenPhoneListener {
        /**
         * 给当前绑定手机号码发送短信验证码执行完毕回调
         *
         * @param error  本次执行结果错误信息
         * @param result 发送结果
         */
        void onComplete(IGGException error, IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * 给当前绑定手机号码发送短信验证码
     *
     * @param listener 操作回调接口
     */
    public void sendVerificationCodeToCurrentPhone(final IGGSendVerificationCodeToCurrenPhoneListener listener) {
        // Takes no phone number; only a listener is passed, and its error and result reach the
        // caller as they arrive.
        authentication.sendVerificationCodeForChangeingCurrent(new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException error, IGGMobilePhoneNumberVerficationCodeResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * Same shape as the current-phone listener, but fed by the new-number send.
     */
    public interface IGGSendVerificationCodeToNewPhoneListener {
        /**
         * 给新手机号码发送短信验证码执行完毕回调
         *
         * @param error  本次执行结果错误信息
         * @param result 发送结果
         */
        void onComplete(final IGGException error, final IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * 给新手机号码发送短信验证码
     *
     * @param phoneNumber 新手机号码
     * @param listener    操作回调接口
     */
    public void sendVerificationCodeToNewPhone(final String phoneNumber, final IGGSendVerificationCodeToNewPhoneListener listener) {
        // The new number is passed through as given, with no null or format check here.
        authentication.sendVerificationCodeForChangeingConfirm(phoneNumber, new IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener() {
            @Override
            public void onComplete(IGGException error, final IGGMobilePhoneNumberVerficationCodeResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * Carries only an error, with no result payload.
     */
    public interface IGGIdentifyingOldNumberForRebindingListener {
        /**
         * 验证旧手机号码
         *
         * @param error 操作结果信息
         */
        void onComplete(IGGException error);
    }

    /**
     * 验证旧手机号码
     *
     * @param verificationCodeOld 旧手机号码接收到的验证码
     * @param listener            操作回调接口
     */
    public void identifyOldNumber(String verificationCodeOld, final IGGIdentifyingOldNumberForRebindingListener listener) {

    }

    /**
     * bindingReference is a String, as in the other bind listeners.
     */
    public interface IGGRebindWithPhoneNumberListener {
        /**
         * 绑定新手机号码
         *
         * @param error            操作结果信息
         * @param bindingReference 绑定标识符
         */
        void onComplete(IGGException error, String bindingReference);
    }

    /**
     * 绑定新手机号码
     *
     * @param newPhoneNumber      新手机号码
     * @param verificationCodeNew 验证码
     * @param listener            操作回调接口
     */
    public void bindNewPhoneNumber(String newPhoneNumber, String verificationCodeNew, IGGRebindWithPhoneNumberListener listener) {

    }

    /**
     * verificationContext is a long here, while the email check listener carries it as a String.
     */
    public interface IGGRebindingcheckCandidateListener {
        /**
         * 重新绑定时检查可用性回调
         *
         * @param error               本次执行结果详细信息
         * @param isBound             该IGG ID是否已绑定手机号码
         * @param verificationContext 验证码
         */
        void onComplete(IGGException error, boolean isBound, long verificationContext);
    }

    /**
     * 重新绑定时检查可用性
     */
    public void checkRebindingCandidate(final IGGRebindingcheckCandidateListener listener) {

    }

}
