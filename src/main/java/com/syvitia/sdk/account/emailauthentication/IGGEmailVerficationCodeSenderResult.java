/*
 * Mutable holder for one int, filled through setCountdown and read back through getCountdown.
 */
package com.syvitia.sdk.account.emailauthentication;

/**
 * 邮件验证码发送结果：countdown为再次发送前需等待的秒数（服务端未给出时为0）
 */
public class IGGEmailVerficationCodeSenderResult {

    /**
     * Java's int default of 0 is what callers see when setCountdown never runs.
     */
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
