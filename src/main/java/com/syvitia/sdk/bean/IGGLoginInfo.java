/*
 * Mutable holder for login fields: credentials, keys and tokens, game and platform ids, login
 * type, keep time, flag, and bind-check options. The constructor sets the string fields up to
 * signedKey to empty strings. authCode, checkBindType, checkAllBindType, platformSecret and
 * verificationCode stay null until set, while loginType and flag start at 0. Setters store values
 * as given, with null-to-empty handling only for the device type.
 */
package com.syvitia.sdk.bean;

public class IGGLoginInfo {
	private String guest;
	private String key;
	private String googlePlusToken;
    private String thirdAccessKey;
	private String accessKey;
	private String deviceType;
	private int keepTime;
	private String name;
	private String pass;
	private String gameId;
	private String platformId;
	private int loginType;
	private String type;
	private String signedKey;
	private int flag;
	private String authCode;
	private String checkBindType;
	private String checkAllBindType;
	private String platformSecret;
	private String verificationCode;


	public IGGLoginInfo(){
		guest = "";
		key = "";
		deviceType = "";
		// The product is 2,592,000, which is 30 days counted in seconds.
		keepTime = 60 * 60 * 24 * 30; // default 30 days
		name = "";
		pass = "";
		googlePlusToken = "";
		thirdAccessKey = "";
		accessKey = "";
		gameId = "";
		platformId = "";
		type = "";
		signedKey = "";
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		// Null is turned into an empty string. The constructor also sets an empty string, so
		// getDeviceType never returns null.
		if(deviceType == null){
			deviceType = "";
		}
		this.deviceType = deviceType;
	}

	public int getKeepTime() {
		return keepTime;
	}

	public void setKeepTime(int keepTime) {
		this.keepTime = keepTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLoginType() {
		return loginType;
	}

	/**
	 * Unboxes the Integer into the int field, so a null argument throws NullPointerException.
	 */
	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getSignedKey() {
		return signedKey;
	}

	public void setSignedKey(String signedKey) {
		this.signedKey = signedKey;
	}

	public String getGooglePlusToken() {
		return googlePlusToken;
	}

	public void setGooglePlusToken(String googlePlusToken) {this.googlePlusToken = googlePlusToken;}

	/**
	 * Reads and writes the thirdAccessKey field under the RdAccessKey name.
	 */
	public String getRdAccessKey() {return this.thirdAccessKey;}

	public void setRdAccessKey(String rdAccessKey) {this.thirdAccessKey  = rdAccessKey;}

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {this.accessKey = accessKey;}

	/**
	 * Writes the same field as setLoginType, but takes a primitive int, so it cannot receive null.
	 */
	public void setLogintype(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * The constructor never sets this field, so it is 0 until setFlag is called.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * The constructor never sets this field, so it returns null until setAuthCode is called. The
	 * bind-type, platform-secret and verification-code fields below behave the same way.
	 */
	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCheckBindType() {
		return checkBindType;
	}

	public void setCheckBindType(String checkBindType) {
		this.checkBindType = checkBindType;
	}

	public String getCheckAllBindType() {
		return checkAllBindType;
	}

	public void setCheckAllBindType(String checkAllBindType) {
		this.checkAllBindType = checkAllBindType;
	}

	public String getPlatformSecret() {
		return platformSecret;
	}

	public void setPlatformSecret(String platformSecret) {
		this.platformSecret = platformSecret;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
