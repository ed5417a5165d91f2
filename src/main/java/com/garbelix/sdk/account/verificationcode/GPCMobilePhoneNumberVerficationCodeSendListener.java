package com.garbelix.sdk.account.verificationcode;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.account.verificationcode.bean.IGGMobilePhoneNumberVerficationCodeResult;

/**
 * Result of sending an SMS verification code; the result is null on failure.
 */
public interface GPCMobilePhoneNumberVerficationCodeSendListener {
    /**
     * Read result only after checking error, because it is null on failure.
     */
    void onSendFinish(GPCException error, IGGMobilePhoneNumberVerficationCodeResult result);
}
