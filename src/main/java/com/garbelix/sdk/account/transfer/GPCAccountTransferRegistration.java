package com.garbelix.sdk.account.transfer;

import com.syvitia.sdk.account.transfer.IGGAccountTransferRegistrationProfile;

import java.util.Date;

/**
 * This class holds account transfer registration profile if the account is registered
 * successfully.
 *
 * @hide
 */
public class GPCAccountTransferRegistration {
    /**
     * The token used for transfer to another log in.
     */
    private String transferToken;
    /**
     * The time of expiration.
     */
    private Date expiration;
    /**
     * The profile of the current account.
     */
    private IGGAccountTransferRegistrationProfile profile;
    /**
     * The instance of {@link GPCAccountTransferRegistrationExpirationCountdownTimer}.
     */
    private GPCAccountTransferRegistrationExpirationCountdownTimer countdownTimer;

    /**
     * @hide
     */
    public GPCAccountTransferRegistration(String transferToken, Date expiration,
        IGGAccountTransferRegistrationProfile profile) {
        this.transferToken = transferToken;
        this.expiration = expiration;
        this.profile = profile;
    }

    /**
     * Returns the transfer token in the readable format.
     *
     * @return the transfer token in the readable format.
     */
    public String readableTransferToken() {
        if (this.transferToken != null) {
            // A token shorter than 12 characters is returned as is; otherwise e.g.
            // "ABCD1234EFGH" becomes "ABCD 1234 EFGH", and characters past 12 are dropped.
            if (this.transferToken.length() < 12) {
                return this.transferToken;
            }
            return this.transferToken.substring(0, 4) + " " + this.transferToken.substring(4, 8) + " " + this.transferToken.substring(8, 12);
        }
        return null;
    }

    /**
     * Returns the profile of the current account.
     *
     * @return the profile of the current account
     */
    public IGGAccountTransferRegistrationProfile accountProfile() {
        return profile;
    }

    /**
     * Returns the instance of {@link GPCAccountTransferRegistrationExpirationCountdownTimer}
     * which will decrease expiration time when it runs.
     *
     * @return the instance of {@link GPCAccountTransferRegistrationExpirationCountdownTimer}
     * which will decrease expiration time when it runs.
     */
    public GPCAccountTransferRegistrationExpirationCountdownTimer getCountdownTimer() {
        // Each call makes a new timer and replaces the stored one, so stop only cancels the timer
        // from the latest call.
        countdownTimer = new GPCAccountTransferRegistrationExpirationCountdownTimer(this.expiration);
        return countdownTimer;
    }

    /**
     * Returns the transfer token.
     *
     * @return the transfer token
     */
    public String getTransferToken() {
        return transferToken;
    }

    /**
     * Stops executing countdownTimer.
     */
    public void stop() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }
}
