package com.syvitia.sdk.account.verificationcode.bean;

/**
 * This class displays the result return from sending an IGGMobilePhoneNumberVerficationCodeSender.
 * 
 * @see IGGMobilePhoneNumberVerficationCodeSender
 * @see IGGMobilePhoneNumberVerficationCodeSendListener
 * 
 */


public class IGGMobilePhoneNumberVerficationCodeResult {


    /**
     * The number of seconds to wait before resending to the same number.
     */
    private int countdown;
    private String ip;
    private int sentCount;

    /**
     * An immutable value holder. Every field is set once here and has no setter.
     */
    public IGGMobilePhoneNumberVerficationCodeResult(int countdown, String ip, int sentCount) {
        this.countdown = countdown;
        this.ip = ip;
        this.sentCount = sentCount;
    }


    /**
     * Gets the countdown in seconds that you should wait before trying to resend the verification code
     * to the same phone number.
     * 
     * @return The countdown.
     */
    public int getCountdown() {
        return countdown;
    }

    /**
     * Gets the ip.
     * 
     * @return The ip getting from the server.
     */
    public String getIp() {
        return ip;
    }

    /**
     * Gets how many times you have sent the verification code to the same phone number.
     * 
     * @return The number of times you send the verification code.
     */
    public int getSentCount() {
        return sentCount;
    }

}
