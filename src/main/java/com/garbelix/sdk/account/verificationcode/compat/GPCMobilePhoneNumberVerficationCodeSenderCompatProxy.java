package com.garbelix.sdk.account.verificationcode.compat;

/**
 * Supplies the values the SMS verification code request is signed with.
 */
public interface GPCMobilePhoneNumberVerficationCodeSenderCompatProxy {
    String getSecretKey();

    String getAccesskey();

    String getGameId();

    /**
     * Return true to send the request over HTTPS.
     */
    boolean isCGIApiUseHttps();
}
