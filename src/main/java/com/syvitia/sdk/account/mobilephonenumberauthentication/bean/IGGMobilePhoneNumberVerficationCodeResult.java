/*
 * Holds the resend interval, in seconds, returned after a verification SMS is sent, and turns it
 * into a countdown timer on request.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication.bean;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer;

/**
 * 
 * 手机号码短信验证码发送结果.
 */
public class IGGMobilePhoneNumberVerficationCodeResult {
    /**
     * 重发短信验证码的倒计时间隔时间. 可以通过此间隔时间获得一个{@link IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer}倒计时器.
     */
    private int countdown; // seconds

    public IGGMobilePhoneNumberVerficationCodeResult(int countdown) {
        this.countdown = countdown;
    }

    /**
     *  获取重发短信验证码间隔时间. 计时单位: 秒
     */
    public int getCountdown() {
        return countdown;
    }

    /**
     *  获取重发短信验证码的{@link IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer}倒计时器.
     */
    public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer getCountdownTimer() {
        // Each call builds a new, unstarted timer, converting seconds to milliseconds: 60 becomes
        // 60000, and 0 gives a timer that finishes as soon as it starts.
        return new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(countdown * 1000);
    }
}
