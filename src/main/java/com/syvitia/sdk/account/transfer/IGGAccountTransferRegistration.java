package com.syvitia.sdk.account.transfer;

import java.util.Date;

public class IGGAccountTransferRegistration {
	
	private String transferToken;
    private Date expireDate;
    private IGGAccountTransferRegistrationProfile profile;
    private IGGAccountTransferRegistrationExpirationCountdownTimer  countdownTimer;
	public IGGAccountTransferRegistration(String token,Date exp,IGGAccountTransferRegistrationProfile accountProfile) {
		this.transferToken = token;
		this.expireDate = exp;
		this.profile = accountProfile;
	}

	/**
	 * Groups the first 12 characters in fours, for example "ABCD EFGH IJKL". A token shorter than
	 * 12 characters, such as the empty one used on failure, is returned as is.
	 */
	public String readableTransferToken() {
		if(transferToken != null){
			if(transferToken.length() < 12){
				return transferToken;
			}
			return transferToken.substring(0, 4) + " "+ transferToken.substring(4, 8) + " "+transferToken.substring(8,12);
		}
		return null;
	}

	public IGGAccountTransferRegistrationProfile accountProfile() {
		return profile;
	}	
	
	/**
	 * Each call creates a new timer and replaces the one stop() would cancel.
	 */
	public IGGAccountTransferRegistrationExpirationCountdownTimer getCountdownTimer() {
		countdownTimer = new IGGAccountTransferRegistrationExpirationCountdownTimer(expireDate);
		return countdownTimer;
	}
	
	public String getTransferToken() {
		return transferToken;
	}
	
	public void stop() {
		if (countdownTimer != null) {
			countdownTimer.stop();
		}
	}
}
